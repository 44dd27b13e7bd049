package app.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Plays one audio file at a time and publishes its progress.
 */
public interface AudioPlayerProvider {

  boolean startPlaying(String fileName, Function0<Unit> onComplete);

  boolean stopPlaying();

  void release();

  StateFlow<PlaybackState> getStateFlow();
}
