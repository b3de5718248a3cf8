package fm.castbox.theme.lib.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {
  // Opens the store's details page for target, which may carry query parameters after the id.
  fun open(context: Context, target: String) {
    // target is put in unescaped, so any "&..." it carries becomes further query parameters.
    var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$target"))
    if (intent.resolveActivity(context.packageManager) == null) {
      // No store app takes the link: the same page in a browser.
      intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$target"))
    }
    // Needed when context is not an activity, since starting from outside one requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }
}
