package app.audio;

/**
 * Milliseconds since the recording started.
 */
public record DurationChanged(long duration) {
}
