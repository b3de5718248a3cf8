/*
 * Shows a loading screen with a frame animation and a percentage counter, then replaces the host
 * activity with PreviewActivity. The percentage comes from the time elapsed since the fragment
 * object was built, divided by duration. progressUpdater posts itself again on the progress text
 * view until the value reaches 100.
 */
package fm.castbox.theme.classic.turntable.vinyl.record

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import fm.castbox.theme.lib.core.BaseFragment

class LoadingFragment : BaseFragment() {

    /**
     * Taken when the fragment object is built, so elapsed time counts from construction rather
     * than from when the view appears.
     */
    private val startTime = System.currentTimeMillis()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_loading
    }

    // Updates the percentage every 100 ms and opens the preview once the duration has passed
    private val progressUpdater = object : Runnable {
        override fun run() {
            // The loop ends once the activity is gone or finishing, so nothing is posted again and
            // no preview is started.
            if (activity != null && !activity!!.isFinishing) {
                val elapsed = (System.currentTimeMillis() - startTime).toFloat()
                // Example: 500 ms elapsed of 2000 gives 25.0, shown as "  25%"; at 2000 ms or
                // later the value reaches 100.
                val percent = elapsed / duration * 100

                val intValue = percent.toInt()
                if (intValue >= 100) {
                    val intent = Intent(activity, PreviewActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                } else {
                    view!!.findViewById<TextView>(R.id.progress_text).text = String.format("  %2d%%", intValue)
                    view!!.findViewById<TextView>(R.id.progress_text).postDelayed(this, 100)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first run happens at once; each later run is queued 100 ms after the previous one.
        progressUpdater.run()

        val loadingAnimation = view!!.findViewById<ImageView>(R.id.loading).drawable as AnimationDrawable
        loadingAnimation.start()
    }

    companion object {

        /**
         * Total loading time in milliseconds, used as the denominator of the percentage.
         */
        private var duration = 2000L
    }
}
