package fm.castbox.theme.lib.core.player

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import fm.castbox.remote.IPlayerCallback
import fm.castbox.remote.IPlayerService
import util.log.Logger

/*
 * Talks to the host app's player service and hands its state to a listener on the main thread.
 */
class PlayerController(var service: IPlayerService?) : IPlayerCallback.Stub() {
  interface Listener {
    fun onStateChanged(title: String?, playing: Boolean)
  }

  /**
   * The listener is always called on the main thread, whatever thread the state comes on.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  private var listener: Listener? = null

  init {
    // If registering fails it is only logged, and no states arrive.
    call { service?.registerCallback(this) }
  }

  fun setListener(listener: Listener?) {
    // Null stops delivery; posts already queued then find no listener.
    this.listener = listener
  }

  // Comes on a binder thread, or at once from registerCallback in init: posting it reaches the
  // listener that is set right after construction.
  override fun onStateChanged(title: String?, playing: Boolean) {
    mainHandler.post { listener?.onStateChanged(title, playing) }
  }

  fun playOrPause() {
    // With no service, the call does nothing.
    call { service?.playOrPause() }
  }

  fun logEvent(category: String, action: String, label: String, value: Long) {
    call { service?.logEvent(category, action, label, value) }
  }

  // A call across processes can fail; the error goes to onError instead of being thrown.
  private inline fun call(block: () -> Unit) {
    try {
      block()
    } catch (e : RemoteException) {
      onError(e)
    }
  }

  /**
   * Only logs; the caller goes on as if the call had been made.
   */
  fun onError(e: RemoteException) {
    Logger.log("Player service call failed: $e")
  }
}
