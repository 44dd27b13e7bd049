package recorder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import androidx.core.content.ContextCompat
import app.audio.AmplitudeChanged
import app.audio.AudioRecorderProvider
import app.audio.DurationChanged
import app.audio.RecordArgument
import app.audio.RecordingStateEvent
import audiorecorder.MediaRecorderBuilder
import audiorecorder.RecordingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * A concrete implementation of [AudioRecorderProvider] that records audio
 * through a [MediaRecorderBuilder].
 *
 * This class manages recording state, audio level (amplitude) measurements,
 * and recording duration changes. It exposes all events as `Flow`s so that
 * consumers can collect them in a reactive way.
 *
 * The implementation:
 * - Starts recording when [startRecording] is called.
 * - Stops recording when [stopRecording] is called.
 * - Emits the recording state as a [RecordingStateEvent].
 * - Emits amplitude updates at most every 500 ms while recording.
 * - Emits elapsed recording duration updates.
 * - Releases all resources when [release] is called.
 */
internal class MediaRecorderProvider : AudioRecorderProvider {

    /**
     * The active [MediaRecorderBuilder] used for audio capture.
     * Nullable because it is only initialized when recording starts.
     */
    private var recorder: MediaRecorderBuilder? = null

    /**
     * Internal [MutableStateFlow] holding the current recording [RecordingStateEvent].
     * Exposed to consumers via [state].
     */
    private val stateFlow = MutableStateFlow(RecordingStateEvent(RecordingState.STOP))

    /**
     * Internal [MutableStateFlow] holding the current recording duration in milliseconds.
     * Exposed to consumers via [duration].
     */
    private val durationFlow = MutableStateFlow(DurationChanged(0L))

    /**
     * Internal [MutableStateFlow] holding the most recent amplitude measurement.
     * Exposed to consumers via [amplitude].
     */
    private val amplitudeFlow = MutableStateFlow(AmplitudeChanged(0))

    /**
     * Timestamp (in milliseconds) of the last amplitude update.
     * Used to throttle amplitude updates to a maximum rate.
     */
    private var lastUpdateMillis = System.currentTimeMillis()

    /**
     * Coroutine scope used for emitting values into the internal flows.
     * Uses [Dispatchers.Default] for background work.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Starts an audio recording session.
     *
     * Checks the record audio permission, configures a [MediaRecorderBuilder]
     * with the output file of [recordArgument], noise suppression and silence
     * detection, sets up state change, amplitude, and duration callbacks, and
     * begins capturing.
     *
     * @param recordArgument A [RecordArgument] providing the output file.
     *
     * @return `true` if recording started successfully, otherwise `false`.
     */
    override fun startRecording(context: Context, recordArgument: RecordArgument): Boolean {
        // Without the permission this returns before any builder is made, so an earlier recorder
        // reference is left as it was.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.e("MediaRecorderProvider", "Permission to record audio not granted")
            return false
        }
        // An earlier recording still running is stopped and releases the microphone and file.
        stopRecording()
        val builder = MediaRecorderBuilder(
            outputFile = recordArgument.outputFile
        )
        // Noise suppression is requested only when the device reports a NoiseSuppressor as
        // available.
        builder.noiseSuppression(NoiseSuppressor.isAvailable())
        builder.enableSilenceDetection(true)
        builder.configureSilenceDetection {
            // Silence durations are in milliseconds, as the setter names state.
            setAmplitudeThreshold(2000)
            setSilenceDurationMillis(3000)
            setSilenceTimeoutMillis(3000)
        }
        // Callbacks only launch into scope, which release leaves usable for later recordings.
        builder.onStateChanged { newState: RecordingState ->
            scope.launch {
                stateFlow.emit(RecordingStateEvent(newState))
            }
        }

        // Amplitude is throttled to at most one emission per 500 ms. For example, with the last
        // emit at 1000, a value at 1400 is dropped and one at 1500 is emitted.
        builder.onAmplitudeChanged { amplitudeValue: Int ->
            scope.launch {
                val now = System.currentTimeMillis()
                // lastUpdateMillis starts at construction time and is never reset per recording,
                // so values within 500 ms of construction are dropped.
                if (now - lastUpdateMillis >= 500L) {
                    amplitudeFlow.emit(AmplitudeChanged(amplitudeValue))
                    lastUpdateMillis = now
                }
            }
        }

        builder.onDurationChanged { durationInMillis: Long ->
            scope.launch {
                durationFlow.emit(DurationChanged(durationInMillis))
            }
        }

        // Assigned before start so stopRecording and release can still reach the builder if start
        // throws.
        recorder = builder
        return try {
            // Any exception from start is logged and turned into false, and recorder stays
            // assigned.
            builder.start()
            true
        } catch (e: Exception) {
            Log.e("MediaRecorderProvider", "startRecording: $e")
            false
        }
    }

    /**
     * Stops the current audio recording session.
     *
     * @return `true` if recording was successfully stopped, otherwise `false`.
     */
    override fun stopRecording(): Boolean {
        return try {
            // With no recorder this does nothing and still returns true.
            recorder?.stop()
            true
        } catch (e: Exception) {
            Log.e("MediaRecorderProvider", "stopRecording: $e")
            false
        }
    }

    /**
     * Releases all resources associated with this recorder.
     *
     * This cancels the internal coroutine scope's children, stops any ongoing recording
     * and sets the recorder reference to `null`.
     */
    override fun release() {
        // Cancels pending emissions first; the STOP reported while stopping is still emitted, and
        // the scope stays usable for later recordings.
        scope.coroutineContext.cancelChildren()
        recorder?.stop()
        recorder = null
    }

    /**
     * A [Flow] emitting updates for the current audio amplitude level.
     *
     * Data is throttled internally to avoid excessive emissions.
     * The emitted value type is [AmplitudeChanged], represents the recorder's loudness level.
     */
    override val amplitude: Flow<AmplitudeChanged>
        get() = amplitudeFlow

    /**
     * A [Flow] emitting the elapsed recording duration.
     *
     * The emitted value is the recording duration in milliseconds reported by the recorder.
     */
    override val duration: Flow<DurationChanged>
        get() = durationFlow

    /**
     * A [Flow] emitting the current recording state.
     *
     * The emitted value type is [RecordingStateEvent], which wraps the raw [RecordingState] enum.
     */
    override val state: Flow<RecordingStateEvent>
        get() = stateFlow
}
