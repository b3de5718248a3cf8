package fm.castbox.theme.classic.turntable.vinyl.record

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fm.castbox.theme.classic.turntable.vinyl.record.player.LockerPlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.HostPlayerService
import java.io.File
import java.time.Duration

/**
 * The start: does the host's part under Robolectric, this app's Android host. -Dscreen=main starts
 * MainActivity as the launcher does, -Dscreen=player LockerPlayerActivity as the host app does;
 * -Dhost=<version code> installs the host app's stand-in at that version, -Dhost=none leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Defaults are the main screen and the host at the current version.
        val screen = System.getProperty("screen", "main")
        // A value that is not a number, such as none, gives null and removes the host.
        HostApp.install(System.getProperty("host", "${HostApp.CURRENT_VERSION}").toIntOrNull())
        // The host player reports this title as playing.
        HostApp.bindPlayer(HostPlayerService("Episode 12: The warm sound of vinyl", playing = true))
        val looper = shadowOf(Looper.getMainLooper())

        var activity: Activity
        if (screen == "player") {
            // Needs action theme_open; with another action the player closes at once.
            activity = Robolectric.buildActivity(LockerPlayerActivity::class.java, Intent("theme_open")).setup().get()
        } else {
            val main = Robolectric.buildActivity(MainActivity::class.java,
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
            // Lets the loading run on the wall clock, then starts the activity that the app asked for.
            var next = shadowOf(main).nextStartedActivity
            // Polls every 100 ms of both real and looper time until MainActivity asks for its next
            // screen.
            while (next == null) {
                Thread.sleep(100)
                looper.idleFor(Duration.ofMillis(100))
                next = shadowOf(main).nextStartedActivity
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Runs what is still posted, such as the player state, before drawing.
        looper.idle()

        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        printTexts(root)
        // The configured 360x640 dp screen at xhdpi (2x) gives 720x1280 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // One file per screen, e.g. target/start-player.png.
        val file = File("target/start-$screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Prints only shown, non-empty texts, walking the tree depth first.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
