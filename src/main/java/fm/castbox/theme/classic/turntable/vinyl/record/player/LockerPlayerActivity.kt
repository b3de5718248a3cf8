/*
 * Shows a full-screen player over the lock screen as a two-page pager: page 0 is blank and page 1
 * holds the vinyl player. The activity opens on the player page, and swiping back to the blank
 * page finishes it with no animation, so the swipe works as a dismiss gesture. Both the launching
 * intent and any later intent close the activity unless their action is "theme_open". Immersive
 * mode is applied again each time the window regains focus.
 */
package fm.castbox.theme.classic.turntable.vinyl.record.player

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import fm.castbox.theme.classic.turntable.vinyl.record.R
import fm.castbox.theme.lib.core.fingerprint.BaseFingerprintActivity

class LockerPlayerActivity :BaseFingerprintActivity(), ViewPager.OnPageChangeListener {
  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
  }

  /**
   * Page 0 is the blank page, so selecting it means the player was swiped away. The isFinishing
   * check stops a repeated selection from finishing twice, and the zero transitions drop the exit
   * animation.
   */
  override fun onPageSelected(position: Int) {
    if (position == 0 && !isFinishing) {
      finish()
      overridePendingTransition(0, 0)
    }
  }

  /**
   * Pages are served in the order addFragment was called, and positions index straight into that
   * list.
   */
  class LockerPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragments: ArrayList<Fragment> = ArrayList()
    private val titles: ArrayList<String> = ArrayList()

    override fun getItem(position: Int): Fragment {
      return mFragments[position]
    }

    fun addFragment(fragment: Fragment, title: String) {
      mFragments.add(fragment)
      titles.add(title)
    }

    override fun getCount(): Int = mFragments.size
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_locker_player
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // These flags let the window appear above the keyguard and dismiss a non-secure one. They are
    // added before super.onCreate.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    super.onCreate(savedInstanceState)
    val viewPager = findViewById<ViewPager>(R.id.view_pager)
    val adapter = LockerPagerAdapter(supportFragmentManager)
    // Add Fragments to adapter one by one
    adapter.addFragment(BlankLockerFragment(), "")
    adapter.addFragment(VinylPlayerFragment(), "")

    viewPager.adapter = adapter
    // Opening on page 1 means the blank page can only be reached by swiping back.
    viewPager.currentItem = 1
    // The listener is attached after currentItem is set, so the initial positioning does not call
    // onPageSelected.
    viewPager.addOnPageChangeListener(this)
    // The action check also runs on the launch intent, so a launch without "theme_open" closes at
    // once.
    onNewIntent(intent)
  }

  override fun onNewIntent(intent: Intent?) {
    if (intent == null || !TextUtils.equals(intent.action, "theme_open")) {
      finish()
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      val decorView = window.decorView
      // Sticky immersive mode hides the navigation bar and lets it show only briefly on a swipe.
      // It is reapplied on every focus gain.
      val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
      decorView.systemUiVisibility = uiOptions
    }
  }
}
