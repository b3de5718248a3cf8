/*
 * Sends debug messages to logcat, all under one tag.
 */
package util.log

import android.util.Log

object Logger {
  private const val TAG = "Theme"

  fun log(message: String) {
    Log.d(TAG, message)
  }
}
