/*
 * Shows the player service's now-playing title and play/pause state and turns a record view while
 * playback runs. In onPlayerReady the fragment registers itself as the listener and wires the
 * button to playOrPause; each state pushed afterwards updates the title, the button label and the
 * rotation. The animator is made on the first state that finds the record view, and it is
 * cancelled and dropped with the view, so a recreated view gets a fresh one bound to its own
 * record.
 */
package fm.castbox.theme.classic.turntable.vinyl.record.player

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.TextView
import fm.castbox.theme.classic.turntable.vinyl.record.R
import fm.castbox.theme.lib.core.ServiceBoundFragment
import fm.castbox.theme.lib.core.player.PlayerController

/**
 * The lock-screen player page: the host app's now-playing title, a play/pause button, and a
 * record that turns while playing.
 */
class VinylPlayerFragment : ServiceBoundFragment(), PlayerController.Listener {

    private var spin: ObjectAnimator? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_vinyl_player
    }

    override fun onPlayerReady() {
        player?.setListener(this)
        findCachedView(R.id.play_pause)?.setOnClickListener { player?.playOrPause() }
    }

    override fun onStateChanged(title: String?, playing: Boolean) {
        // When the record view cannot be found, the whole update is dropped, title and button
        // included.
        val record = findCachedView(R.id.vinyl_record) ?: return
        (findCachedView(R.id.player_title) as TextView).text = title
        (findCachedView(R.id.play_pause) as Button).setText(if (playing) R.string.player_pause else R.string.player_play)

        // One full turn every 4000 ms, linear and repeating without end, gives a steady 90 degrees
        // per second.
        val spin = spin ?: ObjectAnimator.ofFloat(record, View.ROTATION, 0f, 360f).apply {
            duration = 4000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            spin = this
        }
        when {
            // Pausing keeps the current angle, so a later resume continues from there instead of
            // snapping back to 0.
            !playing -> spin.pause()
            // isStarted stays true while paused, so a paused animator is resumed and start() runs
            // only for a new one.
            spin.isStarted -> spin.resume()
            else -> spin.start()
        }
    }

    /**
     * The animator is cancelled and cleared before the view goes, since it targets the old record
     * view.
     */
    override fun onDestroyView() {
        spin?.cancel()
        spin = null
        super.onDestroyView()
    }
}
