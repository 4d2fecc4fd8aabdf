// Stand-in for the device: the system's screen-capture grant, the screen that a virtual display
// mirrors, and the gallery's storage, none of which Robolectric has. Used by the tests and the example.
package stubs

import android.content.ContentResolver
import android.content.Intent
import android.hardware.display.DisplayManagerGlobal
import android.hardware.display.IVirtualDisplayCallback
import android.hardware.display.VirtualDisplay
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Binder
import android.provider.MediaStore
import android.view.Display
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

const val SCREEN_COLOR = 0xFF2E7D32.toInt()

/** A granted capture's data: it carries the system's projection binder, as the real one does. */
fun screenCaptureGrant(): Intent {
  val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, _, _ -> null } as IMediaProjection
  return Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, object : Binder() {
    override fun queryLocalInterface(descriptor: String) = projection
  })
}

/** Holds the first image that the gallery is given. */
fun galleryItem(resolver: ContentResolver) = ByteArrayOutputStream().also {
  Shadow.extract<ShadowContentResolver>(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), it)
}

/** The screen: a virtual display made on a surface draws one frame of SCREEN_COLOR into it. */
@Implements(VirtualDisplay::class)
class ShadowVirtualDisplay {
  @RealObject private lateinit var display: VirtualDisplay

  @Implementation
  fun __constructor__(global: DisplayManagerGlobal, d: Display, token: IVirtualDisplayCallback, surface: Surface?) {
    Shadow.invokeConstructor(VirtualDisplay::class.java, display, from(DisplayManagerGlobal::class.java, global),
      from(Display::class.java, d), from(IVirtualDisplayCallback::class.java, token), from(Surface::class.java, surface))
    // A real VirtualDisplay draws nothing into its surface when made, because the system fills it
    // later. Here one frame is drawn at construction.
    surface?.lockHardwareCanvas()?.let { it.drawColor(SCREEN_COLOR); surface.unlockCanvasAndPost(it) }
  }
}
