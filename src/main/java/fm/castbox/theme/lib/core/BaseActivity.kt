/*
 * Base for activities whose whole content is one layout, given by getLayoutRes and set right after
 * the platform's onCreate.
 */
package fm.castbox.theme.lib.core

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity

abstract class BaseActivity : FragmentActivity() {
  @LayoutRes
  abstract fun getLayoutRes(): Int

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(getLayoutRes())
  }
}
