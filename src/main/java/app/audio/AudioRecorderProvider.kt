package app.audio

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Records audio to a file and publishes its state, amplitude and duration as flows.
 */
interface AudioRecorderProvider {
  fun startRecording(context: Context, recordArgument: RecordArgument): Boolean

  fun stopRecording(): Boolean

  fun release()

  val amplitude: Flow<AmplitudeChanged>

  val duration: Flow<DurationChanged>

  val state: Flow<RecordingStateEvent>
}
