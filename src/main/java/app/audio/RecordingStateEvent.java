/*
 * Wraps a RecordingState, START or STOP, as one event.
 */
package app.audio;

import audiorecorder.RecordingState;

public record RecordingStateEvent(RecordingState state) {
}
