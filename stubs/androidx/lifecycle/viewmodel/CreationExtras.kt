// Stand-in for androidx.lifecycle's CreationExtras, with the open map that MutableCreationExtras
// copies and writes.
package androidx.lifecycle.viewmodel

abstract class CreationExtras {
  val map: MutableMap<Key<*>, Any?> = mutableMapOf()

  interface Key<T>

  object Empty : CreationExtras()

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: Key<T>): T? = map[key] as T?
}
