package audiorecorder

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Records the microphone into [outputFile] as AAC in MPEG-4 through an Android [MediaRecorder].
 *
 * While recording, the recorder's amplitude and the elapsed time are sampled every 100 ms on the
 * main looper. With silence detection on, the recording stops by itself once sound was heard and
 * then stayed below the threshold for the silence duration, or when no sound came within the
 * silence timeout.
 */
class MediaRecorderBuilder(private val outputFile: String) {

    /**
     * Silence detection settings: a sample at or above [amplitudeThreshold] is sound.
     */
    class SilenceDetectionConfig {
        internal var amplitudeThreshold = 0
        internal var silenceDurationMillis = 0L
        internal var silenceTimeoutMillis = 0L

        fun setAmplitudeThreshold(threshold: Int) {
            amplitudeThreshold = threshold
        }

        fun setSilenceDurationMillis(millis: Long) {
            silenceDurationMillis = millis
        }

        fun setSilenceTimeoutMillis(millis: Long) {
            silenceTimeoutMillis = millis
        }
    }

    private var noiseSuppression = false
    private var silenceDetection = false
    private val silenceConfig = SilenceDetectionConfig()
    private var stateChanged: (RecordingState) -> Unit = {}
    private var amplitudeChanged: (Int) -> Unit = {}
    private var durationChanged: (Long) -> Unit = {}

    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L
    private var lastSoundAt: Long? = null

    private val sample = object : Runnable {
        override fun run() {
            val mediaRecorder = recorder ?: return
            val now = SystemClock.elapsedRealtime()
            val amplitude = mediaRecorder.maxAmplitude
            amplitudeChanged(amplitude)
            durationChanged(now - startedAt)
            if (silenceDetection) {
                if (amplitude >= silenceConfig.amplitudeThreshold) {
                    lastSoundAt = now
                } else {
                    val soundAt = lastSoundAt
                    val silent = if (soundAt == null) now - startedAt >= silenceConfig.silenceTimeoutMillis
                    else now - soundAt >= silenceConfig.silenceDurationMillis
                    if (silent) {
                        stop()
                        return
                    }
                }
            }
            handler.postDelayed(this, SAMPLE_INTERVAL_MILLIS)
        }
    }

    /** Records from the source the platform's noise suppressor runs on when [enabled]. */
    fun noiseSuppression(enabled: Boolean) {
        noiseSuppression = enabled
    }

    fun enableSilenceDetection(enabled: Boolean) {
        silenceDetection = enabled
    }

    fun configureSilenceDetection(configure: SilenceDetectionConfig.() -> Unit) {
        silenceConfig.configure()
    }

    fun onStateChanged(listener: (RecordingState) -> Unit) {
        stateChanged = listener
    }

    fun onAmplitudeChanged(listener: (Int) -> Unit) {
        amplitudeChanged = listener
    }

    fun onDurationChanged(listener: (Long) -> Unit) {
        durationChanged = listener
    }

    /**
     * Starts recording and reports [RecordingState.START]. Exceptions of the recorder propagate.
     */
    fun start() {
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setAudioSource(
            if (noiseSuppression) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.MIC
        )
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(outputFile)
        mediaRecorder.prepare()
        mediaRecorder.start()
        recorder = mediaRecorder
        startedAt = SystemClock.elapsedRealtime()
        lastSoundAt = null
        handler.postDelayed(sample, SAMPLE_INTERVAL_MILLIS)
        stateChanged(RecordingState.START)
    }

    /**
     * Stops and releases the recorder and reports [RecordingState.STOP]; does nothing when not
     * recording.
     */
    fun stop() {
        val mediaRecorder = recorder ?: return
        recorder = null
        handler.removeCallbacks(sample)
        mediaRecorder.stop()
        mediaRecorder.release()
        stateChanged(RecordingState.STOP)
    }

    private companion object {
        const val SAMPLE_INTERVAL_MILLIS = 100L
    }
}
