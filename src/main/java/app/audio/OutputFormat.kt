/*
 * Container formats for a recording; MPEG_4 is the only value.
 */
package app.audio

enum class OutputFormat {
  MPEG_4,
}
