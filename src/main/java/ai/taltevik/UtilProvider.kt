package ai.taltevik

import android.content.Context

interface UtilProvider {
  /** Whole seconds of [millis], as a decimal string. */
  fun formatTime(millis: Int): String

  /** Absolute path of [fileName] in the cache directory of [context]. */
  fun createOutputPath(context: Context, fileName: String): String
}
