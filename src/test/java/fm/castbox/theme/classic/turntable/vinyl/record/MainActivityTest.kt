/*
 * Checks MainActivity's loading screen and how it logs voice search queries, both under
 * Robolectric.
 */
package fm.castbox.theme.classic.turntable.vinyl.record

import android.app.SearchManager
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun loadingShowsPercentThenOpensPreviewAndFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val percent = activity.findViewById<TextView>(R.id.progress_text).text.toString()
        val value = percent.trim().removeSuffix("%").toInt()
        // The text is two spaces, then the number padded to two places, then a percent sign: 7
        // gives "   7%" and 42 gives "  42%".
        assertEquals(String.format("  %2d%%", value), percent)
        // Right after setup the loading is not done, so 100 cannot show yet.
        assertTrue(value in 0..99)
        assertTrue((activity.findViewById<ImageView>(R.id.loading).drawable as AnimationDrawable).isRunning)
        assertFalse(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // The loading measures the wall clock, so the test waits for real.
        Thread.sleep(2000)
        // After the real two seconds, running the looper lets the activity act on the elapsed
        // time, start PreviewActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(PreviewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun voiceSearchQueryIsLoggedAtColdStartAndLater() {
        val search = Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
        // The first query arrives at launch, and the next two arrive as new intents on the running
        // activity. The last intent has no query extra at all.
        val controller = Robolectric.buildActivity(MainActivity::class.java,
                Intent(search).putExtra(SearchManager.QUERY, "jazz")).setup()
        controller.newIntent(Intent(search).putExtra(SearchManager.QUERY, "news"))
        controller.newIntent(search)

        // Each log message holds the query after "query=". A missing extra is logged as the text
        // "null".
        val queries = ShadowLog.getLogsForTag("MainActivity").map { it.msg.substringAfter("query=") }
        assertEquals(listOf("jazz", "news", "null"), queries)
    }
}
