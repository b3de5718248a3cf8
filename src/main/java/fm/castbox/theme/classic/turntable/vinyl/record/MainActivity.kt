/*
 * Hosts LoadingFragment in the library's content frame when created. It logs the query of a
 * play-from-search intent, both at launch and when a new intent reaches the running instance.
 */
package fm.castbox.theme.classic.turntable.vinyl.record

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.util.Log
import fm.castbox.theme.lib.core.BaseActivity

class MainActivity : BaseActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_common
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = Fragment.instantiate(this, LoadingFragment::class.java.name, null)
        supportFragmentManager.beginTransaction().run {
            add(fm.castbox.theme.lib.R.id.content_frame, fragment)
            commit()
        }

        handleSearchIntent(intent)

    }

    /**
     * Applies the same search handling to intents delivered to an existing instance.
     */
    override fun onNewIntent(intent: Intent) {
        handleSearchIntent(intent)
    }

    /**
     * Ignores null intents and any action other than MediaStore's play-from-search. For that
     * action it only logs the SearchManager.QUERY extra, which prints as null when extras or the
     * query are missing.
     */
    private fun handleSearchIntent(intent: Intent?) {
        if (intent != null) {
            if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH == intent.action) {
                intent.extras.run {
                    Log.d("MainActivity", "Starting from voice search query=" + this?.getString(SearchManager.QUERY))
                }
            }
        }
    }

}
