/*
 * Robolectric tests for the imported helper classes aliased as Trace and Transition. Each test
 * calls an overload of m and reads back the platform object it fills or returns, checking that the
 * arguments arrive intact.
 */
package androidx

import android.graphics.Region
import android.media.AudioManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebMessagePort
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Trace
import androidx.transition.`ViewUtilsApi21$$ExternalSyntheticApiModelOutline0` as Transition
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ApiModelOutlineTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun traceOutlineBuildsEachPlatformObjectFromItsArguments() {
    val types = arrayOf("image/png")
    val info = EditorInfo()
    Trace.m(info, types)
    // assertSame requires the very array passed in, not a copy.
    assertSame(types, info.contentMimeTypes)
    assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, Trace.m(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build().focusGain)
    val user = Trace.m("com.example", 7, 9)
    assertEquals(listOf("com.example", 7, 9), listOf(user.packageName, user.pid, user.uid))
    val region = Region(0, 0, 4, 4)
    // The map holds a single region, so it is expected at index 0.
    val delegate = Trace.m(mapOf(region to View(app)))
    assertEquals(region, delegate.getRegionAt(0))
  }

  @Test
  fun transitionOutlineBuildsWebMessagesAndForwardsToViewPager2() {
    val ports = arrayOf<WebMessagePort>()
    val message = Transition.m("hello", ports)
    assertEquals("hello", message.data)
    assertSame(ports, message.ports)

    val pager = ViewPager2(app)
    // Turns on View's static debug-attribute flag, which the final assertion on
    // attributeSourceResourceMap relies on.
    ReflectionHelpers.setStaticField(View::class.java, "sDebugViewAttributes", true)
    val styleable = intArrayOf(android.R.attr.orientation)
    val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, "vertical").build()
    val typed = app.obtainStyledAttributes(attrs, styleable)
    Transition.m(pager, app, styleable, attrs, typed, 0, android.R.style.Widget)
    // The styleable lists only orientation, so that must be the only key recorded.
    assertEquals(setOf(android.R.attr.orientation), pager.attributeSourceResourceMap.keys)
  }
}
