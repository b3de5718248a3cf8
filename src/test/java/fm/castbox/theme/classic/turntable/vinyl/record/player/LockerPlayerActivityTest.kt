/*
 * Tests LockerPlayerActivity with the stub player service bound in place of the host app's. The
 * tests cover the theme_open entry and closing by swipe, the fragment mirroring and driving the
 * service across a view rebuild, teardown that unregisters and unbinds, and closing on a
 * recognised fingerprint. State from the service reaches the views only after the main looper
 * runs, so the tests idle it.
 */
package fm.castbox.theme.classic.turntable.vinyl.record.player

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import fm.castbox.theme.classic.turntable.vinyl.record.HostApp
import fm.castbox.theme.classic.turntable.vinyl.record.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowFingerprintManager
import stubs.HostPlayerService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockerPlayerActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh stub that starts
     * playing "Episode 12".
     */
    private val host = HostPlayerService("Episode 12", playing = true)

    @Before
    fun bindHostPlayer() {
        // Binding before each test makes the activity's bind reach this stub.
        HostApp.bindPlayer(host)
    }

    private fun open(action: String?) =
            Robolectric.buildActivity(LockerPlayerActivity::class.java, Intent(action)).setup()

    /**
     * idleFor(0) runs only the tasks due now, such as states posted by PlayerController's
     * main-thread handler.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun themeOpenShowsPlayerPageAndSwipingBackCloses() {
        val controller = open("theme_open")
        val activity = controller.get()
        // The first state comes from registerCallback through a post, so it shows only after this
        // idle.
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // The theme_open action opens on page 1, the player page.
        assertEquals(1, pager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.vinyl_record).isShown)
        assertFalse(activity.isFinishing)

        // Gaining window focus is what sets the immersive flags, and the mask ignores any other
        // flags.
        controller.windowFocusChanged(true)
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                activity.window.decorView.systemUiVisibility and
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))

        // Swiping to page 0 closes the activity.
        pager.currentItem = 0
        assertTrue(activity.isFinishing)

        // Any other action, or none, closes the activity at once.
        assertTrue(open("other").get().isFinishing)
        assertTrue(open(null).get().isFinishing)
    }

    @Test
    fun vinylPlayerShowsHostStateControlsItAndReportsOnLeaving() {
        val controller = open("theme_open")
        idle()
        val activity = controller.get()
        // The page's view is destroyed and made again, as on a return from the back stack: it binds again.
        val fragments = activity.supportFragmentManager
        val page = fragments.fragments.first { it is VinylPlayerFragment }
        fragments.beginTransaction().detach(page).commitNow()
        fragments.beginTransaction().attach(page).commitNow()
        idle()
        val button = activity.findViewById<TextView>(R.id.play_pause)
        val record = activity.findViewById<View>(R.id.vinyl_record)
        assertEquals("Episode 12", activity.findViewById<TextView>(R.id.player_title).text.toString())
        assertEquals(activity.getString(R.string.player_pause), button.text.toString())
        // From here on frames come only as the test moves the clock, so the turning can be seen.
        ShadowChoreographer.setPaused(true)

        // Presses the button and gives how far the record turns in the next half second.
        val pressAndWatch = {
            button.performClick()
            idle()
            val before = record.rotation
            repeat(10) { idle(50) }
            record.rotation - before
        }
        // The first press pauses the player, so the record holds still over the half second.
        assertEquals(0f, pressAndWatch(), 0f)
        assertFalse(host.playing)
        assertEquals(activity.getString(R.string.player_play), button.text.toString())

        // The second press resumes playback, so the record turns again.
        assertNotEquals(0f, pressAndWatch(), 0f)
        assertTrue(host.playing)
        assertEquals(activity.getString(R.string.player_pause), button.text.toString())

        // Full teardown of the activity, after the fragment's view was rebuilt once.
        controller.pause().stop().destroy()
        // Exactly two logged events carry screen_life as their action.
        assertEquals(2, host.events.count { it.contains("/screen_life/") })
        // Every callback registered with the stub has been unregistered.
        assertTrue(host.callbacks.isEmpty())
        // A single service connection is unbound, despite the rebuilt view.
        assertEquals(1, shadowOf(activity.application).unboundServiceConnections.size)
    }

    @Test
    fun recognisedFingerprintClosesPlayer() {
        @Suppress("DEPRECATION")
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
        // A sensor and one enrolled print make BaseFingerprintActivity start listening on resume.
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val activity = open("theme_open").get()
        assertFalse(activity.isFinishing)

        // Succeeding the pending authentication finishes the activity.
        fingerprints.authenticationSucceeds()
        assertTrue(activity.isFinishing)
    }
}
