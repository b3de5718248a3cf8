/*
 * Previews this theme with one action button whose role depends on whether the app named by
 * appPackage is installed and recent enough. onResume refreshes the installed and needsUpdate
 * flags and sets the texts. onClick then either broadcasts an apply request to that app's receiver
 * or opens a target through Browser. The options menu hides or shows the launcher entry by
 * switching MainActivity's component state. Both menu callbacks read that state from the package
 * manager each time.
 */
package fm.castbox.theme.classic.turntable.vinyl.record

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import fm.castbox.theme.lib.core.BaseActivity
import fm.castbox.theme.lib.core.util.Browser
import fm.castbox.theme.lib.core.util.ThemePackages

class PreviewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Package of the host app that is checked for install and version and that receives the
         * apply broadcast.
         */
        private var appPackage = "fm.castbox.audiobook.radio.podcast"
        /**
         * Lowest accepted versionCode of that app; any lower version counts as needing an update.
         */
        private val latestVersionCode: Int = 171206164

        /**
         * Placed after appPackage and before this theme's packageName when building the Browser
         * target.
         */
        private var referrerSuffix = "&referrer=utm_source%3Dthemes%26utm_campaign%3D"
    }

    /**
     * Both flags are set only in onResume and read in onClick.
     */
    private var installed = false
    private var needsUpdate = false

    override fun getLayoutRes(): Int {
        return R.layout.activity_theme_preview
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_button -> {
                // Applies only when the host app is present and current; a missing or outdated app
                // takes the Browser branch.
                if (installed && !needsUpdate) {
                    val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar.visibility = View.VISIBLE

                    // Ask the host app to apply this theme
                    progressBar.postDelayed({
                        // Runs one second after the progress bar appears. The activity finishes
                        // right after sending, and onResume hides the bar again if the screen
                        // comes back.
                        val intent = Intent()
                        val extras = Bundle()

                        extras.putString("theme_package", packageName)
                        extras.putString("theme_package_title", getString(R.string.preview_summery))

                        intent.setAction("fm.castbox.audiobook.radio.podcast.action.THEME_APPLY")
                        intent.putExtras(extras)
                        // Explicit component, so the broadcast reaches only that receiver class
                        // inside appPackage.
                        intent.component = ComponentName(
                                appPackage,
                                "fm.castbox.locker.manager.ThemeApplyReceiver")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        sendBroadcast(intent)

                        finish()

                    }, 1000L)
                } else {
                    Browser.open(this, "$appPackage$referrerSuffix$packageName")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set here because the menu callbacks read it through the lateinit property.
        mainComponent = ComponentName(this, MainActivity::class.java)
        findViewById<TextView>(R.id.action_button).setOnClickListener(this)
    }


    override fun onResume() {
        super.onResume()
        installed = ThemePackages.installed(this, appPackage)
        // Example: an installed app with a versionCode below latestVersionCode gives needsUpdate
        // true, and an app that is not installed gives false. The two flags then pick one of the
        // three button states below.
        needsUpdate = if (installed) {
            ThemePackages.versionCode(this, appPackage) < latestVersionCode
        } else {
            false
        }

        if (needsUpdate) {
            findViewById<TextView>(R.id.theme_summary).setText(R.string.preview_update_castbox_summery)
            findViewById<TextView>(R.id.action_button).setText(R.string.preview_btn_update)
        } else if (installed) {
            findViewById<TextView>(R.id.theme_summary).setText(R.string.preview_summery)
            findViewById<TextView>(R.id.action_button).setText(R.string.preview_btn_apply)
        } else {
            findViewById<TextView>(R.id.theme_summary).setText(R.string.preview_castbox_summery)
            findViewById<TextView>(R.id.action_button).setText(R.string.preview_btn_install)
        }
        // Clears a progress bar left visible by an earlier apply click.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }

    private lateinit var mainComponent: ComponentName
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Any state other than default, including explicitly enabled, counts as hidden here.
        val componentEnabledSetting = packageManager.getComponentEnabledSetting(mainComponent)
        // The launcher icon is shown while the component keeps its default state
        val iconShown = componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        menuInflater.inflate(R.menu.menu_preview, menu)

        if (iconShown) {
            menu.findItem(R.id.show_app_icon).isVisible = false
            menu.findItem(R.id.hide_app_icon).isVisible = true
        } else {
            menu.findItem(R.id.show_app_icon).isVisible = true
            menu.findItem(R.id.hide_app_icon).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.hide_app_icon -> {
                // DONT_KILL_APP keeps the process alive while the launcher entry is disabled. The
                // menu items swap the next time onPrepareOptionsMenu runs.
                packageManager.setComponentEnabledSetting(mainComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
            }
            R.id.show_app_icon -> {
                packageManager.setComponentEnabledSetting(mainComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP)
            }
        }

        return true
    }

    /**
     * Repeats the visibility logic of onCreateOptionsMenu, so the items match the current
     * component state after a toggle.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val componentEnabledSetting = packageManager.getComponentEnabledSetting(mainComponent)
        val iconShown = componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT

        if (iconShown) {
            menu.findItem(R.id.show_app_icon).isVisible = false
            menu.findItem(R.id.hide_app_icon).isVisible = true
        } else {
            menu.findItem(R.id.show_app_icon).isVisible = true
            menu.findItem(R.id.hide_app_icon).isVisible = false
        }
        return true
    }
}
