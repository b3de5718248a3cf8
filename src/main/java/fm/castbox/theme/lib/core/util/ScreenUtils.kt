/*
 * Converts dp to pixels using the system display density and finds the status bar height. It tries
 * the public "status_bar_height" dimension first, then the internal dimension class through
 * reflection, then falls back to 25 dp.
 */
package fm.castbox.theme.lib.core.util

import android.content.Context
import android.content.res.Resources
import util.log.Logger

object ScreenUtils {
  fun dpToPx(dp: Int) : Int {
    // The result is rounded, so at density 2.75, 25 dp is 68.75 and gives 69.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density)
  }
  fun getStatusBarHeight(context: Context) : Int {
    var result = 0
    try {
      val resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
      if (resourceId > 0) {
        result = context.getResources().getDimensionPixelSize(resourceId)
      }
      if (result <= 0) {
        val dimenClass = Class.forName("com.android.internal.R\$dimen")
        val dimens = dimenClass.newInstance()
        val field = dimenClass.getField("status_bar_height")
        val internalId = Integer.parseInt(field.get(dimens).toString())
        result = context.getResources().getDimensionPixelSize(internalId)
      }
    } catch (e : Exception) {
      Logger.log("Exception")
    }
    // Any exception, or a height of zero from both lookups, ends at this fallback.
    if (result <=0) {
      result = dpToPx(25)
    }

    return result
  }
}
