/*
 * Turns milliseconds into truncated whole seconds, so 2500 gives "2", and places output files in
 * the cache directory.
 */
package ai.taltevik

import android.content.Context
import java.io.File

class DefaultUtilProvider : UtilProvider {
  override fun formatTime(millis: Int): String = (millis / 1000).toString()

  override fun createOutputPath(context: Context, fileName: String): String =
    File(context.cacheDir, fileName).absolutePath
}
