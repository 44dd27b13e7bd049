/*
 * Groups the output path with the source, encoder and format settings.
 */
package app.audio

data class RecordArgument(
  val outputFile: String,
  private val audioSource: AudioSource,
  private val audioEncoder: AudioEncoder,
  private val outputFormat: OutputFormat,
)
