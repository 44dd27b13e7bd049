/*
 * Plays one audio file at a time through a MediaPlayer and publishes its progress on a StateFlow.
 * startPlaying releases any earlier player, then prepares and starts a new one and launches a
 * main-thread coroutine that polls it. The shared player field ties the methods together: clearing
 * it ends the poll loop. release also cancels that coroutine.
 */
package app.audio

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MediaPlayerProvider : AudioPlayerProvider {

  /**
   * Null while nothing is loaded; only releasePlayer sets it back to null.
   */
  private var player: MediaPlayer? = null
  private val stateFlow = MutableStateFlow(PlaybackState(0.0f, 0, 0))
  private val scope = CoroutineScope(Dispatchers.Main)

  // Publishes playback progress once per second while the player is running
  private suspend fun monitorPlayback() {
    try {
      while (player?.isPlaying == true) {
        // Position and duration are in milliseconds, so 30000 of 120000 gives 0.25.
        val progress = player!!.currentPosition / player!!.duration.toFloat()
        stateFlow.emit(PlaybackState(progress, player!!.currentPosition, player!!.duration))
        delay(1000)
      }
    } catch (e: Exception) {
      Log.e("MediaPlayerProvider", "monitorPlayback: $e")
    }
  }

  private fun releasePlayer() {
    player?.apply {
      stop()
      reset()
      release()
    }
    player = null
  }

  override fun release() {
    // Cancelling the scope's children stops the monitor loop; later plays still launch in it.
    scope.coroutineContext.cancelChildren()
    releasePlayer()
  }

  override fun startPlaying(fileName: String, onComplete: () -> Unit): Boolean {
    var success = false
    // Any file still playing is replaced rather than overlapped.
    releasePlayer()

    try {
      player = MediaPlayer().apply {
        setAudioAttributes(AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
          .setLegacyStreamType(AudioManager.STREAM_MUSIC)
          .build())
        setDataSource(fileName)
        // If setDataSource or prepare throws, player stays null and the method returns false.
        prepare()
        start()
        setOnCompletionListener {
          scope.launch {
            stateFlow.emit(PlaybackState(100.0f, duration, duration))
          }
          onComplete.invoke()
        }
      }
      success = true
      scope.launch {
        monitorPlayback()
      }
    } catch (e: Exception) {
      Log.e("MediaPlayerProvider", "startPlaying: $e")
    }

    return success
  }

  override fun stopPlaying(): Boolean {
    var success = false
    try {
      releasePlayer()
      success = true
    } catch (e: Exception) {
      Log.e("MediaPlayerProvider", "stopPlaying: $e")
    }
    return success
  }

  override fun getStateFlow():
    StateFlow<PlaybackState> = stateFlow
}
