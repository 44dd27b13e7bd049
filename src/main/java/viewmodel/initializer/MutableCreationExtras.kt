package viewmodel.initializer

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A mutable extension of [CreationExtras] that allows adding or updating key-value pairs.
 *
 * This class initializes with the contents from the provided [initialExtras]
 * and allows modifications through the [put] method.
 *
 * Example:
 * ```
 * val extras = MutableCreationExtras(initialExtras)
 * extras.put(MyKey, myValue)
 * ```
 *
 * @param initialExtras The initial key-value pairs for this instance,
 *                      typically from an existing [CreationExtras].
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
    init {
        // Entries are copied once, so later changes to initialExtras are not seen here, and put
        // never changes initialExtras.
        map.putAll(initialExtras.map)
    }

    /**
     * Putting an existing key replaces its earlier value.
     */
    fun <T> put(key: Key<T>, value: T) {
        map[key] = value
    }
}
