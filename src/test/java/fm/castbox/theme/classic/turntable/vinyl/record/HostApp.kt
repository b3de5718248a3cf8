package fm.castbox.theme.classic.turntable.vinyl.record

import android.content.ComponentName
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.HostPlayerService

/** Plays the host podcast app's part in the package manager and for the player service binding. */
object HostApp {
    /**
     * At CURRENT_VERSION the preview offers apply; one version below, it offers update.
     */
    const val PACKAGE = "fm.castbox.audiobook.radio.podcast"
    const val CURRENT_VERSION = 171206164

    /** Installs the host app at [versionCode], or removes it when null. */
    fun install(versionCode: Int?) {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Removing first lets a test change the version or uninstall between steps.
        packageManager.removePackage(PACKAGE)
        if (versionCode != null) {
            packageManager.installPackage(PackageInfo().also {
                it.packageName = PACKAGE
                @Suppress("DEPRECATION")
                it.versionCode = versionCode
            })
        }
    }

    fun bindPlayer(service: HostPlayerService) {
        // Binding to this component then yields service as the binder, with no host process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName(PACKAGE, "fm.castbox.player.CastBoxPlayerProxyService"), service)
    }
}
