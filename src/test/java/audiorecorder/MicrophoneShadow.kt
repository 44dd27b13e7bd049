package audiorecorder

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/** Plays the device's microphone: every recorder reads [level] as its amplitude. */
@Implements(MediaRecorder::class)
class MicrophoneShadow : ShadowMediaRecorder() {
  init {
    latest = this
  }

  @Implementation
  fun getMaxAmplitude(): Int = level

  companion object {
    var level = 0
    lateinit var latest: MicrophoneShadow
  }
}
