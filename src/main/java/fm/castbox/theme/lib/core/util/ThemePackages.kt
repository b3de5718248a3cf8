/*
 * Reads another package's presence and version code from the package manager.
 */
package fm.castbox.theme.lib.core.util

import android.content.Context
import android.content.pm.PackageManager

object ThemePackages {
  /**
   * A missing package gives false instead of an exception.
   */
  fun installed(context: Context, packageName: String) : Boolean {
    return try {
      context.packageManager.getPackageInfo(packageName, 0)
      true
    } catch (e : PackageManager.NameNotFoundException) {
      false
    }
  }

  @Suppress("DEPRECATION")
  fun versionCode(context: Context, packageName: String) : Int {
    // Unlike installed, a missing package lets NameNotFoundException out of this call.
    return context.packageManager.getPackageInfo(packageName, 0).versionCode
  }
}
