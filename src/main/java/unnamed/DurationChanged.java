package unnamed;

/**
 * Milliseconds since the recording started.
 */
public record DurationChanged(long duration) {
}
