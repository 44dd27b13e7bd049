// A caller of viewmodel.initializer: builds a factory for two ViewModels, one of which reads a value
// from its creation extras, creates both and prints them. Run: mvn -q test -Dtest=ViewModelExample
package example

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.junit.Test
import viewmodel.initializer.InitializerFactoryBuilder
import viewmodel.initializer.MutableCreationExtras

class GreetingViewModel(val name: String) : ViewModel()

class PlaylistViewModel : ViewModel() {
  val tracks = mutableListOf("recorded.mp4")
}

object UserNameKey : CreationExtras.Key<String>

class ViewModelExample {
  @Test
  fun run() {
    val builder = InitializerFactoryBuilder()
    builder.addInitializer(GreetingViewModel::class) { extras -> GreetingViewModel(extras[UserNameKey] ?: "nobody") }
    builder.addInitializer(PlaylistViewModel::class) { PlaylistViewModel() }
    val factory = builder.build()
    val extras = MutableCreationExtras()
    extras.put(UserNameKey, "Ada")

    val greeting = factory.create(GreetingViewModel::class.java, extras)
    val playlist = factory.create(PlaylistViewModel::class.java, extras)
    println("GreetingViewModel for ${greeting.name}")
    println("PlaylistViewModel with ${playlist.tracks}")
  }
}
