/*
 * Exposes audio recording and playback to React Native JavaScript as a native module. Each of the
 * four @ReactMethod entry points calls a private helper, which resolves or rejects the caller's
 * Promise from the boolean the provider returns. At construction the module registers for host
 * lifecycle callbacks and starts four main-thread coroutines. These collect the player's state and
 * the recorder's duration, amplitude and state flows, and send each value to JavaScript as a
 * device event. No event is emitted until onHostResume has set isReady, and onHostDestroy releases
 * both providers.
 */
package ai.taltevik

import android.util.Log
import app.audio.AmplitudeChanged
import app.audio.AudioEncoder
import app.audio.AudioPlayerProvider
import app.audio.AudioRecorderProvider
import app.audio.AudioSource
import app.audio.DurationChanged
import app.audio.MediaPlayerProvider
import app.audio.OutputFormat
import app.audio.PlaybackState
import app.audio.RecordArgument
import app.audio.RecordingStateEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import recorder.MediaRecorderProvider

class TalteVikPlayer(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
  LifecycleEventListener {
  private val audioRecorderProvider: AudioRecorderProvider = MediaRecorderProvider()

  private val audioPlayerProvider: AudioPlayerProvider = MediaPlayerProvider()
  private val utilProvider: UtilProvider = DefaultUtilProvider()

  /**
   * Holds the path of the most recent recording for stopRecording to return. It is empty until the
   * first startRecorder and is overwritten before the recorder is asked to start, so a failed
   * start also replaces it.
   */
  private var lastRecordingOutput: String = ""
  override fun getName(): String {
    return NAME
  }

  /**
   * Gates sendEvent: values collected before the first onHostResume are dropped, not queued. Only
   * onHostResume in this class sets it.
   */
  private var isReady = false

  /**
   * Flow collectors run on the main thread, so the event callbacks below also run there.
   */
  private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

  override fun onHostResume() {
    isReady = true
  }

  override fun onHostPause() {
  }


  override fun onHostDestroy() {
    audioRecorderProvider.release()
    audioPlayerProvider.release()
  }


  init {
    // Registration must happen here, or onHostResume would never set isReady and no event would be
    // sent.
    reactContext.addLifecycleEventListener(this)

    // Each flow gets its own coroutine because collect suspends for as long as the flow emits, so
    // one coroutine could not serve two flows in sequence.
    coroutineScope.launch {
      audioPlayerProvider.stateFlow.collect {
        onPlayerStatusChanged(it)
      }
    }

    coroutineScope.launch {
      audioRecorderProvider.duration.collect {
        onRecorderTimeElapsed(it)
      }
    }

    coroutineScope.launch {
      audioRecorderProvider.amplitude.collect {
        onRecordedMetrics(it)
      }
    }

    coroutineScope.launch {
      audioRecorderProvider.state.collect {
        onRecordedState(it)
      }
    }
  }


  /**
   * onComplete goes to the player, which calls it once playback completes. onFailure covers only a
   * start that returns false.
   */
  private fun onPlay(
          path : String,
          onFailure: () -> Unit = {},
          onSuccess: () -> Unit = {},
          onComplete: () -> Unit = {},
  ) {
   // The boolean result only says whether playback began; completion is reported later through
   // onComplete.
   val started = audioPlayerProvider.startPlaying(path , onComplete )
    if (started){
      onSuccess()
    }else{
    onFailure()
    }
  }

  private fun onPlayerStatusChanged(playbackState: PlaybackState) {
    // Duration and position are turned into display strings by utilProvider, so JavaScript
    // receives strings rather than numbers for both fields.
    val playbackStateDuration = utilProvider.formatTime(playbackState.duration())
    val progress = playbackState.progress()
    // once playback has finished, report the full duration as the current position
    val currentSeconds = if(progress < 100f) utilProvider.formatTime(playbackState.position()) else playbackStateDuration
    val payload = Arguments.createMap().apply {
      putString("duration", playbackStateDuration)
      putString("currentSeconds", currentSeconds)
    }
    sendEvent("rn-playback", payload)
    Log.d("OnPlayerStatusChanged", currentSeconds)
  }


  private fun onRecord(
           onFailure: () -> Unit = {},
           onSuccess: () -> Unit = {},
  ){
    // The same file name is passed every time, so the path a recording lands at depends only on
    // what createOutputPath builds from it.
    val outputFile: String = utilProvider.createOutputPath(reactContext, OUTPUT_FILE_NAME_WITH_EXTENSION)
    lastRecordingOutput = outputFile
    val recordArgument = RecordArgument(
            outputFile = outputFile,
            audioSource = AudioSource.MIC,
            audioEncoder = AudioEncoder.AAC,
            outputFormat = OutputFormat.MPEG_4,
    )
   // The recorder is fixed to the microphone, AAC encoding and an MPEG-4 container, which matches
   // the .mp4 name used above.
   val started = audioRecorderProvider.startRecording(reactContext , recordArgument)
    if (started) onSuccess() else onFailure()

  }

  private fun onRecordedMetrics(audioMetrics: AmplitudeChanged) {
    val payload = Arguments.createMap().apply {
      // This shares the "rn-recordback" event with onRecorderTimeElapsed, so a listener must tell
      // the two apart by whether the map holds currentMetering or duration.
      putInt("currentMetering", audioMetrics.amplitude())
    }
    sendEvent("rn-recordback", payload)

  }

  private fun onRecordedState(stateEvent: RecordingStateEvent) {
    val payload = Arguments.createMap().apply {
      // The state is sent as its enum constant name, so JavaScript compares strings.
      putString("RecordingState", stateEvent.state().name)
    }
    sendEvent("rn-state", payload)

  }


  private fun onRecorderTimeElapsed(audioMetrics: DurationChanged) {
    val payload = Arguments.createMap().apply {
      // putInt accepts only Int, hence the toInt conversion.
      putInt("duration", audioMetrics.duration().toInt())
    }
    sendEvent("rn-recordback", payload)
  }

  private fun onStopPlayer(
          onFailure: () -> Unit = {},
          onSuccess: () -> Unit = {},
  ){
    val stopped =  audioPlayerProvider.stopPlaying()
    if (stopped) {
      Log.d("on stop player", "")
      onSuccess() } else onFailure()
  }

  private fun onStopRecord(
          onFailure: () -> Unit = {},
          onSuccess: () -> Unit = {},
  ){
    val stopped = audioRecorderProvider.stopRecording()
    if (stopped) {
      onSuccess()
      Log.d("onStopRecord", "")
    }else {
      onFailure()
    }
  }

  /**
   * Emission goes through RCTDeviceEventEmitter, so JavaScript receives these through
   * DeviceEventEmitter listeners keyed by eventName.
   */
  private fun sendEvent(eventName: String, params: WritableMap?) {
    if (isReady)
      reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  companion object {
    /**
     * getName returns this value, and it is the name JavaScript uses to reach the module.
     */
    private const val NAME = "TalteVikPackage"
    const val OUTPUT_FILE_NAME_WITH_EXTENSION = "recorded.mp4"
  }


  /**
   * The Promise settles when playback starts, not when it ends, because onComplete is left as the
   * no-op default.
   */
  @ReactMethod
  fun startPlayer(
          path : String , promise: Promise
  ) {

    onPlay(path , onFailure = {
      promise.reject("error", "On Start Player")
    } , onSuccess = { promise.resolve("player started") })
  }


  @ReactMethod
  fun startRecorder(promise: Promise) {
    onRecord(onFailure = {
      promise.reject("error", "On Recording Error")
    }, onSuccess = { promise.resolve("Recording Started") })
  }

  /**
   * On success, one more "rn-playback" event carrying stopped=true is sent before the Promise
   * resolves.
   */
  @ReactMethod
  fun stopPlayer(promise: Promise) {
      onStopPlayer(onFailure = {
        promise.reject("error", "On Stop Player")
      } , onSuccess = {
        val payload = Arguments.createMap().apply {
          putString("duration", "10")
          putString("currentSeconds", "10")
          putBoolean("stopped", true)
        }
        sendEvent("rn-playback", payload)
        promise.resolve("player stopped")
      })
  }

  /**
   * The resolved value is the output path stored by the last startRecorder call.
   */
  @ReactMethod
  fun stopRecording(promise: Promise) {
      onStopRecord(onFailure = {
        promise.reject("error", "On Recording Error")
      } , onSuccess = { promise.resolve(lastRecordingOutput) })
  }



}
