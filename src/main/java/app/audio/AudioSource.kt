/*
 * Recording source choices; MIC is the only value listed.
 */
package app.audio

enum class AudioSource {
  MIC,
}
