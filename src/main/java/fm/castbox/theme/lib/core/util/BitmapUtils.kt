/*
 * Returns a mutable copy of a bitmap with the source's pixel config.
 */
package fm.castbox.theme.lib.core.util

import android.graphics.Bitmap

object BitmapUtils {
  fun copyBitmap(bitmap: Bitmap) : Bitmap {
    return bitmap.copy(bitmap.config, true)
  }
}
