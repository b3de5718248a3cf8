// Stand-in for the host podcast app's player service (its IPlayerService binder), which can't be had here.
package stubs

import fm.castbox.remote.IPlayerCallback
import fm.castbox.remote.IPlayerService

class HostPlayerService(var title: String, var playing: Boolean = false) : IPlayerService.Stub() {
  val callbacks = ArrayList<IPlayerCallback>()
  val events = ArrayList<String>()

  override fun registerCallback(callback: IPlayerCallback) {
    callbacks.add(callback)
    callback.onStateChanged(title, playing)
  }

  override fun unregisterCallback(callback: IPlayerCallback) {
    callbacks.remove(callback)
  }

  override fun playOrPause() {
    playing = !playing
    callbacks.forEach { it.onStateChanged(title, playing) }
  }

  override fun logEvent(category: String, action: String, label: String, value: Long) {
    events.add("$category/$action/$label/$value")
  }
}
