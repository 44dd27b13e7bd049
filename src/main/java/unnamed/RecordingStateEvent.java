package unnamed;

import audiorecorder.RecordingState;

public record RecordingStateEvent(RecordingState state) {
}
