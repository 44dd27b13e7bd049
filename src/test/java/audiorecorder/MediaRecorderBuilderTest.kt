/*
 * Checks the silence detection of MediaRecorderBuilder by advancing the main looper, on which its
 * 100 ms samples run, while MicrophoneShadow.level sets the amplitude each sample reads.
 */
package audiorecorder

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaRecorder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MicrophoneShadow::class])
class MediaRecorderBuilderTest {
  private val states = mutableListOf<RecordingState>()
  /**
   * Threshold 2000 with a 3000 ms silence duration and timeout; each test gets a new builder.
   */
  private val builder = MediaRecorderBuilder("out.mp4").apply {
    enableSilenceDetection(true)
    configureSilenceDetection {
      setAmplitudeThreshold(2000)
      setSilenceDurationMillis(3000)
      setSilenceTimeoutMillis(3000)
    }
    onStateChanged { states += it }
  }

  private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  @Test
  fun silenceAfterSoundStopsOnceItLastedTheSilenceDuration() {
    MicrophoneShadow.level = 2000
    builder.start()
    pass(4000)
    MicrophoneShadow.level = 1999
    pass(2900)
    assertEquals(listOf(RecordingState.START), states)

    // 2000 equals the threshold and counts as sound; 1999 is silence. The last loud sample falls
    // at 4000 ms, so 6900 ms leaves 2900 ms of silence and 7000 ms reaches 3000.
    pass(100)

    assertEquals(listOf(RecordingState.START, RecordingState.STOP), states)
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, MicrophoneShadow.latest.state)
  }

  @Test
  fun noSoundStopsAtTheSilenceTimeoutAndALaterStopDoesNothing() {
    MicrophoneShadow.level = 0
    builder.start()
    pass(2900)
    assertEquals(listOf(RecordingState.START), states)

    pass(100)
    // This second stop finds no recorder and reports nothing more.
    builder.stop()

    assertEquals(listOf(RecordingState.START, RecordingState.STOP), states)
  }
}
