/*
 * Inflates the layout given by getLayoutRes and memoizes findViewById results by id in a map
 * created on first use. The map is cleared in onDestroyView, so views from an old hierarchy are
 * not returned after the view is rebuilt.
 */
package fm.castbox.theme.lib.core

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.components.support.RxFragment
import java.util.HashMap

abstract class BaseFragment : RxFragment() {
  private var viewCache : HashMap<Int, View>? = null
  open fun clearCachedViews() {
    viewCache?.clear()
  }
  open fun findCachedView(id: Int) : View? {
    if (viewCache == null) {
      viewCache = HashMap<Int, View>()
    }
    var cachedView : View? = viewCache!!.get(id)
    if (cachedView == null) {
      // With no view yet, or after it is gone, the lookup returns null and caches nothing.
      val rootView = view ?: return null
      cachedView = rootView.findViewById(id)
      viewCache?.put(id, cachedView)
    }
    return cachedView
  }
  @LayoutRes
  abstract fun getLayoutRes(): Int

  final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return layoutInflater.inflate(getLayoutRes(), container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearCachedViews()
  }
}
