/*
 * Listens for fingerprints only between onResume and onPause. Each resume starts a fresh
 * authentication with its own CancellationSignal, and each pause cancels it, so no read stays
 * pending while the screen is not in front. Subclasses only supply the layout.
 */
package fm.castbox.theme.lib.core.fingerprint

import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity

/*
 * Closes the screen when a recognised fingerprint is read while it is shown.
 */
@Suppress("DEPRECATION")
abstract class BaseFingerprintActivity : FragmentActivity() {
  private var cancellation: CancellationSignal? = null

  @LayoutRes
  abstract fun getLayoutId(): Int

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(getLayoutId())
  }

  override fun onResume() {
    super.onResume()
    // Without a FingerprintManager service nothing is listened for.
    val manager = getSystemService(FingerprintManager::class.java) ?: return
    // With no sensor or no enrolled print, no authentication is started.
    if (manager.isHardwareDetected && manager.hasEnrolledFingerprints()) {
      val signal = CancellationSignal()
      cancellation = signal
      // No crypto object and flags 0. Only success is handled, so failed or unrecognised reads
      // leave the screen open.
      manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
          finish()
        }
      }, null)
    }
  }

  override fun onPause() {
    super.onPause()
    cancellation?.cancel()
    cancellation = null
  }
}
