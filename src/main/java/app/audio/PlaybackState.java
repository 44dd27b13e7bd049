package app.audio;

/**
 * Position and duration are in milliseconds; progress is their ratio, or 100 once playback completed.
 */
public record PlaybackState(float progress, int position, int duration) {
}
