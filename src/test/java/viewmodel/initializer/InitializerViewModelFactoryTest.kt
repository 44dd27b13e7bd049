/*
 * Checks that the factory from InitializerFactoryBuilder creates each registered class through its
 * initializer with the given extras, fails for classes without one, and that MutableCreationExtras
 * copies its initial extras.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class InitializerViewModelFactoryTest {
  open class NamedViewModel(val name: String?) : ViewModel()
  class SubNamedViewModel : NamedViewModel("sub")
  class OtherViewModel : ViewModel()

  private object NameKey : CreationExtras.Key<String>
  private object OtherKey : CreationExtras.Key<String>

  private val factory = InitializerFactoryBuilder().apply {
    /**
     * NameKey may be absent from the extras, so the name is nullable.
     */
    addInitializer(NamedViewModel::class) { NamedViewModel(it[NameKey]) }
    addInitializer(OtherViewModel::class) { OtherViewModel() }
  }.build()

  @Test
  fun createsTheExactClassFromItsInitializerWithTheExtras() {
    val extras = MutableCreationExtras().apply { put(NameKey, "Ada") }

    assertEquals("Ada", factory.create(NamedViewModel::class.java, extras).name)
    assertTrue(factory.create(OtherViewModel::class.java, extras) is OtherViewModel)
  }

  @Test
  fun aClassWithoutInitializerFailsNamingIt() {
    val error = assertThrows(IllegalArgumentException::class.java) {
      // SubNamedViewModel extends a registered class but has no initializer of its own; lookup is
      // expected by exact class, not by supertype.
      factory.create(SubNamedViewModel::class.java, CreationExtras.Empty)
    }

    assertTrue(error.message!!.contains(SubNamedViewModel::class.java.name))
  }

  @Test
  fun mutableExtrasHoldTheInitialOnesAndPutReplaces() {
    val initial = MutableCreationExtras().apply {
      put(NameKey, "Ada")
      put(OtherKey, "first")
    }
    // Built from initial; the put below must change only this copy.
    val extras = MutableCreationExtras(initial)

    extras.put(OtherKey, "second")

    assertEquals("Ada", extras[NameKey])
    assertEquals("second", extras[OtherKey])
    assertEquals("first", initial[OtherKey])
  }
}
