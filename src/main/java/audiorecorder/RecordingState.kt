/*
 * The two states reported to listeners: recording started or stopped.
 */
package audiorecorder

enum class RecordingState {
  START,
  STOP,
}
