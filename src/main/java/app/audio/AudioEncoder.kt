/*
 * Encoder choices for a recording; AAC is the only value.
 */
package app.audio

enum class AudioEncoder {
  AAC,
}
