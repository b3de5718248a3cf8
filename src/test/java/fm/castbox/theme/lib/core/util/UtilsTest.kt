/*
 * Checks ScreenUtils' dp and status bar helpers and BitmapUtils' copy under Robolectric.
 */
package fm.castbox.theme.lib.core.util

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

  @Test
  @Config(qualifiers = "xxhdpi")
  fun screenUtilsConvertDpAndReadStatusBar() {
    // At xxhdpi the density is 3, so 25 dp is 75 px.
    assertEquals(75, ScreenUtils.dpToPx(25))
    val context = RuntimeEnvironment.getApplication()
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // The helper must agree with the framework's own status bar dimension and be non-zero.
    assertEquals(context.resources.getDimensionPixelSize(id), ScreenUtils.getStatusBarHeight(context))
    assertTrue(ScreenUtils.getStatusBarHeight(context) > 0)
  }

  @Test
  fun copyBitmapGivesMutableCopyAndLeavesSource() {
    val source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    source.setPixel(1, 1, Color.RED)
    val copy = BitmapUtils.copyBitmap(source)
    // The copy must be a distinct, mutable bitmap with the same pixels.
    assertNotSame(source, copy)
    assertTrue(copy.isMutable)
    assertEquals(Color.RED, copy.getPixel(1, 1))

    // Writing to the copy must leave the source's pixel red.
    copy.setPixel(1, 1, Color.BLUE)
    assertEquals(Color.RED, source.getPixel(1, 1))
  }
}
