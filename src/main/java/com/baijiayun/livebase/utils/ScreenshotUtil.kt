/*
 * Captures one frame of the screen through a media projection and saves it as a PNG, with an
 * optional copy into the shared image gallery. The caller builds the util from the result of a
 * screen-capture request, may set the gallery flag, then calls startScreenShot with a listener.
 * startScreenShot mirrors the display into an ImageReader that holds one image. When an image
 * arrives, save writes it, then the display, reader and projection are released and the listener
 * gets the path or an error.
 */
package com.baijiayun.livebase.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.io.File

/**
 * resultCode and data are the pair that a screen-capture request returns, and they are handed to
 * MediaProjectionManager.getMediaProjection.
 */
class ScreenshotUtil(private val context: Context, private val resultCode: Int, private val data: Intent?) {

  /**
   * onFinish gets the saved file's path; onError covers both a missing projection and an image
   * that could not be acquired or saved.
   */
  interface OnShotListener {
    fun onFinish(path: String?)
    fun onError()
  }

  /**
   * save reads this when the image arrives, so it has to be set before then.
   */
  private var saveToGallery = false

  fun setSaveToGallery(saveToGallery: Boolean) {
    this.saveToGallery = saveToGallery
  }

  fun startScreenShot(listener: OnShotListener) {
    val manager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    // Without the user's grant (resultCode not RESULT_OK, or no data) there is no projection.
    val projection = data?.let { manager.getMediaProjection(resultCode, it) } ?: return listener.onError()
    val metrics = context.resources.displayMetrics
    val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1)
    val handler = Handler(Looper.getMainLooper())
    // From API 34 a callback must be registered before createVirtualDisplay, or it throws.
    projection.registerCallback(object : MediaProjection.Callback() {}, handler)
    // Declared before the listener so the listener can release it, but assigned only after
    // createVirtualDisplay returns, hence nullable.
    var display: VirtualDisplay? = null
    reader.setOnImageAvailableListener({
      // use closes the image whatever happens, and runCatching turns any exception from save into
      // a null path, which leads to onError.
      val path = it.acquireNextImage()?.use { image -> runCatching { save(image) }.getOrNull() }
      // Teardown runs on success and failure alike, so a finished capture leaves no display,
      // reader or projection open.
      display?.release()
      reader.close()
      projection.stop()
      if (path != null) listener.onFinish(path) else listener.onError()
    }, handler)
    // AUTO_MIRROR shows the default display's content, and the display's size matches the
    // reader's, so screen pixels map one to one onto the image.
    display = projection.createVirtualDisplay("screenshot", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
      DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler)
  }

  /**
   * Writes the image as a PNG named by the current time in milliseconds and returns that file's
   * path. With saveToGallery set, it also copies the file's bytes into a new MediaStore image
   * entry.
   */
  private fun save(image: Image): String {
    // Only the first plane is read; with RGBA_8888 it holds all four channels, one pixel every
    // pixelStride bytes.
    val plane = image.planes[0]
    // A row may be padded past the image's width, so the bitmap takes whole rows and is cropped.
    val rows = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
    rows.copyPixelsFromBuffer(plane.buffer)
    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot_${System.currentTimeMillis()}.png")
    // Example: width 1080, pixelStride 4 and rowStride 4352 give a 1088-wide row bitmap, and the
    // crop keeps columns 0 to 1079.
    file.outputStream().use { Bitmap.createBitmap(rows, 0, 0, image.width, image.height).compress(Bitmap.CompressFormat.PNG, 100, it) }
    if (saveToGallery) {
      val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
      }
      val resolver = context.contentResolver
      // If insert returns null or no stream opens, the gallery copy is skipped without an error
      // and the private file's path is still returned.
      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
      }
    }
    return file.path
  }
}
