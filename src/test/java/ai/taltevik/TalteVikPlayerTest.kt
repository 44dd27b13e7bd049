/*
 * Tests the React Native audio module through its host context. Each test calls a module method
 * with a promise that records its outcome as text, then checks those results, the MediaRecorder or
 * MediaPlayer state, and the events that reached JS. awaitEvent advances the main looper until an
 * expected event appears, so sampling and playback progress can be checked as they arrive. Before
 * each test, setUp resets the microphone level, grants the recording permission and resumes the
 * host, because events reach JS only after that resume.
 */
package ai.taltevik

import android.Manifest
import android.media.MediaRecorder
import android.media.audiofx.AudioEffect
import android.os.Looper
import audiorecorder.MicrophoneShadow
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MicrophoneShadow::class])
class TalteVikPlayerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ReactApplicationContext(app)
  private val module = TalteVikPlayer(host)
  /**
   * Resolutions are stored as the value's string and rejections as "code: message", so a rejection
   * with code error reads "error: On Recording Error".
   */
  private val results = mutableListOf<String>()
  private val promise = object : Promise {
    override fun resolve(value: Any?) { results += "$value" }
    override fun reject(code: String, message: String) { results += "$code: $message" }
  }
  /**
   * The path the module is expected to record to, and to resolve stopRecording with.
   */
  private val recordedPath = File(app.cacheDir, "recorded.mp4").absolutePath

  @Before
  fun setUp() {
    // level lives in a companion object shared by all tests, so it is reset here; 0 is silence,
    // which the silence test relies on to end its recording by itself.
    MicrophoneShadow.level = 0
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Events reach JS only after the host resumed, as the last test checks, so without this every
    // awaitEvent would run into its deadline.
    host.onHostResume()
  }

  /**
   * Each matching payload is cast to a map, so a non-map payload under the same name throws.
   */
  private fun events(name: String, js: ReactApplicationContext = host) =
    js.jsEvents.filter { it.first == name }.map { it.second as Map<*, *> }

  /** Lets time pass 100 ms at a time until JS got a [name] event that [match]es. */
  private fun awaitEvent(name: String, js: ReactApplicationContext = host, match: (Map<*, *>) -> Boolean) {
    // The deadline is five seconds of wall-clock time, while each round advances looper time by
    // 100 ms.
    val deadline = System.currentTimeMillis() + 5000
    while (events(name, js).none(match)) {
      assertTrue("no such $name event in ${js.jsEvents}", System.currentTimeMillis() < deadline)
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
  }

  /** The device's part: the media stand-in learns the file's length. */
  private fun playableFile(millis: Int): String {
    // Every call uses the same file name and only registers its media info; no file is written.
    val path = File(app.cacheDir, "voice.mp4").absolutePath
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(millis, 0))
    return path
  }

  @Test
  fun packageGivesTheModuleUnderItsName() {
    val modules = TalteVikPackage().createNativeModules(host)

    // single fails both when no module and when several modules have this name.
    assertTrue(modules.single { it.getName() == "TalteVikPackage" } is TalteVikPlayer)
  }

  @Test
  fun startRecorderRecordsTheMicrophoneToTheCacheDir() {
    module.startRecorder(promise)

    assertEquals(listOf("Recording Started"), results)
    // latest is the recorder created most recently, so these checks see the one this call made.
    assertEquals(recordedPath, MicrophoneShadow.latest.outputPath)
    // MIC is expected because no noise suppressor effect is registered in this test, unlike the
    // VOICE_COMMUNICATION test.
    assertEquals(MediaRecorder.AudioSource.MIC, MicrophoneShadow.latest.audioSource)
    assertEquals(MediaRecorder.OutputFormat.MPEG_4, MicrophoneShadow.latest.outputFormat)
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, MicrophoneShadow.latest.state)
  }

  @Test
  fun startRecorderWithoutPermissionRejects() {
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)

    module.startRecorder(promise)

    // Only the rejection is recorded; no "Recording Started" comes before it.
    assertEquals(listOf("error: On Recording Error"), results)
  }

  @Test
  fun recordingReportsStateDurationAndMetering() {
    // A level of 2500 keeps every sample loud, so the metering can be compared with it exactly.
    MicrophoneShadow.level = 2500
    module.startRecorder(promise)

    awaitEvent("rn-state") { it["RecordingState"] == "START" }
    // A missing duration counts as 0; a value that is not an Int would throw.
    awaitEvent("rn-recordback") { (it["duration"] as Int? ?: 0) >= 300 }
    awaitEvent("rn-recordback") { it["currentMetering"] == 2500 }
  }

  @Test
  fun silenceStopsTheRecordingAndStopRecordingStillResolvesWithTheFile() {
    // With the level left at 0 by setUp, the recording is expected to stop by itself on silence.
    module.startRecorder(promise)

    awaitEvent("rn-state") { it["RecordingState"] == "STOP" }
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, MicrophoneShadow.latest.state)
    // Calling stopRecording after the automatic stop must still resolve with the path rather than
    // reject.
    module.stopRecording(promise)
    assertEquals(listOf("Recording Started", recordedPath), results)
  }

  @Test
  fun availableNoiseSuppressorRecordsFromVoiceCommunication() {
    val ns = AudioEffect.EFFECT_TYPE_NS.toString()
    // Registers a pre-processing effect of the noise-suppressor type; the module is expected to
    // answer it by recording from VOICE_COMMUNICATION.
    ShadowAudioEffect.addEffect(AudioEffect.Descriptor(ns, ns, AudioEffect.EFFECT_PRE_PROCESSING, "ns", "test"))

    module.startRecorder(promise)

    assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, MicrophoneShadow.latest.audioSource)
  }

  @Test
  fun stopRecordingStopsAndResolvesWithThePath() {
    MicrophoneShadow.level = 2500
    module.startRecorder(promise)
    awaitEvent("rn-state") { it["RecordingState"] == "START" }

    module.stopRecording(promise)

    // The promise resolves with the path at once, while the STOP event below is only awaited, not
    // required to be there already.
    assertEquals(listOf("Recording Started", recordedPath), results)
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, MicrophoneShadow.latest.state)
    awaitEvent("rn-state") { it["RecordingState"] == "STOP" }
  }

  @Test
  fun startPlayerPlaysAndReportsWholeSecondsUntilTheEnd() {
    module.startPlayer(playableFile(2500), promise)

    assertEquals(listOf("player started"), results)
    // A 2500 ms file is reported as duration "2", whole seconds truncated and sent as strings;
    // currentSeconds counts up to "2" by the end.
    awaitEvent("rn-playback") { it == mapOf("duration" to "2", "currentSeconds" to "1") }
    awaitEvent("rn-playback") { it == mapOf("duration" to "2", "currentSeconds" to "2") }
  }

  @Test
  fun startPlayerRejectsAFileItCannotOpen() {
    // No media info is registered for this path, so opening it fails and the promise rejects.
    module.startPlayer(File(app.cacheDir, "missing.mp4").absolutePath, promise)

    assertEquals(listOf("error: On Start Player"), results)
  }

  @Test
  fun stopPlayerStopsAndReportsStopped() {
    var player: ShadowMediaPlayer? = null
    // Captures the player created for the module so its state can be checked after the stop.
    ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    module.startPlayer(playableFile(5000), promise)

    module.stopPlayer(promise)

    assertEquals(listOf("player started", "player stopped"), results)
    // END is the player's state once released.
    assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    // The stop also reaches JS as a final rn-playback event with stopped true.
    assertEquals(true, events("rn-playback").last()["stopped"])
  }

  @Test
  fun eventsWaitForTheHostResumeAndDestroyReleasesPlayerAndRecorderUntilReused() {
    // A second context that setUp never resumed, so this module's events start out held back.
    val laterHost = ReactApplicationContext(app)
    val laterModule = TalteVikPlayer(laterHost)
    var player: ShadowMediaPlayer? = null
    ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    MicrophoneShadow.level = 2500
    laterModule.startRecorder(promise)
    Thread.sleep(100)
    // A full second of looper time passes with samples due, yet no event may reach JS before the
    // resume.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(emptyList<Any>(), laterHost.jsEvents)

    laterHost.onHostResume()
    awaitEvent("rn-recordback", laterHost) { it.containsKey("duration") }
    laterModule.startPlayer(playableFile(5000), promise)
    // Destroying the host is expected to release both the recorder and the player.
    laterHost.onHostDestroy()

    assertEquals(ShadowMediaRecorder.STATE_RELEASED, MicrophoneShadow.latest.state)
    assertEquals(ShadowMediaPlayer.State.END, player!!.state)

    laterHost.onHostResume()
    // After another resume the same module must play and record anew.
    laterModule.startPlayer(playableFile(2500), promise)
    awaitEvent("rn-playback", laterHost) { it["currentSeconds"] == "1" }
    // Clearing drops the first recording's START so the wait below sees only the new one.
    laterHost.jsEvents.clear()
    laterModule.startRecorder(promise)
    awaitEvent("rn-state", laterHost) { it["RecordingState"] == "START" }
  }
}
