/*
 * Tests PreviewActivity against a host app installed in Robolectric's package manager. The summary
 * and button text follow whether the host is missing, older than CURRENT_VERSION or current. The
 * button opens the store page or, once the host is current, sends the apply broadcast after a
 * delay and closes. The options menu hides or shows the launcher icon.
 */
package fm.castbox.theme.classic.turntable.vinyl.record

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    /**
     * The store path expected from the page: the host package as id, and a URL-encoded referrer
     * with source and campaign, the campaign being this theme's package.
     */
    private val store = "details?id=${HostApp.PACKAGE}&referrer=utm_source%3Dthemes%26utm_campaign%3D" +
            "fm.castbox.theme.classic.turntable.vinyl.record"

    /**
     * The host is installed before setup, so the first resume already sees it.
     */
    private fun open(hostVersion: Int?): ActivityController<PreviewActivity> {
        HostApp.install(hostVersion)
        return Robolectric.buildActivity(PreviewActivity::class.java).setup()
    }

    private fun PreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun stateFollowsHostAppOnEachResume() {
        val controller = open(null)
        val activity = controller.get()
        // Three host states in order, missing, one version behind and current, each paired with
        // its expected summary and button strings.
        val states = listOf(
                null to listOf(R.string.preview_castbox_summery, R.string.preview_btn_install),
                HostApp.CURRENT_VERSION - 1 to listOf(R.string.preview_update_castbox_summery, R.string.preview_btn_update),
                HostApp.CURRENT_VERSION to listOf(R.string.preview_summery, R.string.preview_btn_apply))
        for ((version, texts) in states) {
            HostApp.install(version)
            // A pause and resume makes the same activity read the host version again without being
            // recreated.
            controller.pause().resume()
            assertEquals(texts.map { activity.getString(it) },
                    listOf(activity.text(R.id.theme_summary), activity.text(R.id.action_button)))
            // The progress bar stays hidden in every state until apply is pressed.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        }
    }

    @Test
    fun installAndUpdateOpenStorePageWithThisPackageAsCampaign() {
        val activity = open(HostApp.CURRENT_VERSION - 1).get()
        activity.findViewById<View>(R.id.action_button).performClick()
        // At first nothing resolves the market link, so Browser falls back to the web page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/$store"), shadowOf(activity).nextStartedActivity.data)

        // Where a store app takes the market link, that link is opened instead.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://$store")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        activity.findViewById<View>(R.id.action_button).performClick()
        assertEquals(Uri.parse("market://$store"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun applySendsThemeToHostReceiverAfterOneSecondAndCloses() {
        val activity = open(HostApp.CURRENT_VERSION).get()
        activity.findViewById<View>(R.id.action_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        // Nothing is sent at the click itself.
        assertTrue(shadowOf(activity.application).broadcastIntents.isEmpty())

        // Moving the clock one second releases the delayed broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sent = shadowOf(activity.application).broadcastIntents.single()
        assertEquals("fm.castbox.audiobook.radio.podcast.action.THEME_APPLY", sent.action)
        assertEquals(ComponentName(HostApp.PACKAGE, "fm.castbox.locker.manager.ThemeApplyReceiver"), sent.component)
        assertEquals(activity.packageName, sent.getStringExtra("theme_package"))
        assertEquals(activity.getString(R.string.preview_summery), sent.getStringExtra("theme_package_title"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun hideAndShowLauncherIconFromMenu() {
        val activity = open(HostApp.CURRENT_VERSION).get()
        val main = ComponentName(activity, MainActivity::class.java)
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        // Gives the visibility of the hide item and the show item, in that order.
        val visible = { listOf(menu.findItem(R.id.hide_app_icon).isVisible, menu.findItem(R.id.show_app_icon).isVisible) }
        assertEquals(listOf(true, false), visible())

        shadowOf(activity).clickMenuItem(R.id.hide_app_icon)
        // The test calls onPrepareOptionsMenu itself so the items are recomputed from the new
        // component state.
        activity.onPrepareOptionsMenu(menu)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.packageManager.getComponentEnabledSetting(main))
        assertEquals(listOf(false, true), visible())

        shadowOf(activity).clickMenuItem(R.id.show_app_icon)
        activity.onPrepareOptionsMenu(menu)
        // Showing the icon sets the component back to DEFAULT, the manifest's own setting, rather
        // than ENABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, activity.packageManager.getComponentEnabledSetting(main))
        assertEquals(listOf(true, false), visible())
        // Neither menu action closes the activity.
        assertFalse(activity.isFinishing)
    }
}
