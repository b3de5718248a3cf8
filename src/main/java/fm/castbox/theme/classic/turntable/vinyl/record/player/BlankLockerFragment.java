/*
 * Shows a fixed blank layout and memoizes view lookups by id in a lazily created map, which is
 * emptied once the base class has torn down the view.
 */
package fm.castbox.theme.classic.turntable.vinyl.record.player;

import android.view.View;

import fm.castbox.theme.classic.turntable.vinyl.record.R;
import fm.castbox.theme.lib.core.BaseFragment;

import java.util.HashMap;

public final class BlankLockerFragment extends BaseFragment {
  // Views looked up by id, kept until the fragment's view is destroyed.
  private HashMap<Integer, View> viewCache;

  @Override
  public final int getLayoutRes() {
    return R.layout.fragment_locker_blank;
  }

  @Override
  public final void clearCachedViews() {
    if(this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public final View findCachedView(int key) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }

    View view = this.viewCache.get(key);
    // A lookup that found nothing is stored as null, so a later call searches the view again.
    if(view == null) {
      View rootView = this.getView();
      if(rootView != null) {
        view = rootView.findViewById(key);
        this.viewCache.put(key, view);
      }
    }

    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Clearing here keeps a recreated view from returning stale references.
    this.clearCachedViews();
  }
}
