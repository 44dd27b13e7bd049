// The host's part, as a React Native app plays it, under Robolectric (Android's stand-in here):
// loads the module through TalteVikPackage, records, plays the recording, and prints each promise's
// result and each event that reached JS. Run: mvn -q test -Dtest=HostExample
package example

import ai.taltevik.TalteVikPackage
import ai.taltevik.TalteVikPlayer
import android.Manifest
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HostExample {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ReactApplicationContext(app)
  private var printed = 0

  private fun call(name: String, method: (Promise) -> Unit): Any? {
    var result: Any? = null
    method(object : Promise {
      override fun resolve(value: Any?) = println("$name resolved: $value").also { result = value }
      override fun reject(code: String, message: String) = println("$name rejected: $code, $message")
    })
    return result
  }

  private fun pass(millis: Long) {
    repeat((millis / 100).toInt()) {
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    host.jsEvents.drop(printed).forEach { (name, map) -> println("  event $name $map") }
    printed = host.jsEvents.size
  }

  @Test
  fun run() {
    val module = TalteVikPackage().createNativeModules(host).single { it.getName() == "TalteVikPackage" }
    val player = module as TalteVikPlayer
    host.onHostResume()
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    call("startRecorder", player::startRecorder)
    pass(2000)
    val path = call("stopRecording", player::stopRecording) as String
    pass(100)
    // The device's part: the media stand-in learns the recorded file's length.
    val length = host.jsEvents.mapNotNull { (it.second as Map<*, *>)["duration"] as? Int }.last()
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(length, 0))
    call("startPlayer") { player.startPlayer(path, it) }
    pass(1500)
    call("stopPlayer", player::stopPlayer)
    pass(100)
  }
}
