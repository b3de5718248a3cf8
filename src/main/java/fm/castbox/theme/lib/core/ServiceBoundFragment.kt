/*
 * Binds to a player proxy service in another package, wraps the binder in a PlayerController and
 * calls onPlayerReady once connected. onDestroyView logs how long the screen lived, detaches the
 * listener and callback, unbinds, and drops the controller so a new view binds again. The view
 * cache here is separate from the parent's private one, and both overrides use it. Subclasses read
 * player, which is null before connection and after disconnection.
 */
package fm.castbox.theme.lib.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import fm.castbox.remote.IPlayerService
import fm.castbox.theme.lib.core.player.PlayerController
import java.util.HashMap
import util.log.Logger

/*
 * Fragments that bind to service.
 */
abstract class ServiceBoundFragment : BaseFragment() {
  private var viewCache : HashMap<Int, View>? = null
  /**
   * This is set at construction, so the logged lifetime runs from fragment creation, not view
   * creation. For example, created at 1000 ms and destroyed at 61000 ms logs 60000.
   */
  private val createdAt = System.currentTimeMillis()

  abstract fun onPlayerReady()

  override fun clearCachedViews() {
    viewCache?.clear()
  }

  override fun findCachedView(id: Int) : View? {
    if (viewCache == null) {
      viewCache = HashMap<Int, View>()
    }
    var cachedView : View? = viewCache!!.get(id)
    if (cachedView == null) {
      val rootView = view ?: return null
      cachedView = rootView.findViewById(id)
      viewCache?.put(id, cachedView)
    }
    return cachedView
  }
  protected var player : PlayerController? = null

  final override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The guard skips a second bind when a controller already exists.
    if (player == null) {
      val intent = Intent()
      intent.component = ComponentName(
          "fm.castbox.audiobook.radio.podcast",
          "fm.castbox.player.CastBoxPlayerProxyService")
      activity?.bindService(intent, serviceConnection,
          Context.BIND_AUTO_CREATE)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    val controller = player
    if (controller != null) {
      val lifetime = System.currentTimeMillis() - createdAt
      controller.logEvent("screen", "screen_life", "screen_lock_player", lifetime)
    }
    player?.setListener(null)
    player?.let {
      try {
        // The callback is unregistered before the reference is cleared. A RemoteException goes to
        // the controller's onError instead of stopping the teardown.
        it.service?.unregisterCallback(it)
      } catch (e : RemoteException) {
        it.onError(e)
      }
      it.service = null
    }
    activity?.unbindService(serviceConnection)
    // The controller goes with the binding, so a view made again binds anew.
    player = null
    clearCachedViews()

  }

  private val serviceConnection = object : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
      // onPlayerReady is the first point where subclasses can rely on player being set.
      player = PlayerController(IPlayerService.Stub.asInterface(service))
      onPlayerReady()
      Logger.log("Service has connected")
    }

    override fun onServiceDisconnected(className: ComponentName) {
      Logger.log("Service has disconnected")
      // Only the reference is cleared here; the binding itself stays and is unbound in
      // onDestroyView.
      player = null
    }
  }
}
