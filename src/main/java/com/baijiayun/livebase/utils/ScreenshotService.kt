/*
 * Takes one screenshot from a foreground service. onStartCommand promotes the service with the
 * media-projection type from API 33, then screenshot passes the companion's resultCode and data to
 * ScreenshotUtil with gallery saving turned on. The listener reports the outcome as a toast plus a
 * broadcast of com.bjy.ACTION_SCREENSHOT_FINISH or com.bjy.ACTION_SCREENSHOT_ERROR.
 */
package com.baijiayun.livebase.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.baijiayun.bjyutils.PackageInfoUtils
import com.baijiayun.bjyutils.toast.ToastCompat
import com.baijiayun.livebase.R

class ScreenshotService : Service() {

  companion object {
    private const val NOTIFICATION_ID = 100
    /**
     * resultCode and data are process-wide state that must be assigned before the service is
     * started, because screenshot reads them on each start. Left unset, they stay 0 and null.
     */
    var resultCode: Int = 0
    var data: Intent? = null
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    createNotification().apply {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        startForeground(NOTIFICATION_ID, this)
      } else {
        // Promotion runs before screenshot, so the media-projection type is already in effect
        // while ScreenshotUtil works.
        startForeground(NOTIFICATION_ID, this, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
      }
    }
    // Each start command triggers one new capture, so starting the service twice takes two
    // screenshots.
    screenshot()
    return super.onStartCommand(intent, flags, startId)
  }

  private fun screenshot() {
    val util = ScreenshotUtil(this, resultCode, data)
    util.setSaveToGallery(true)
    util.startScreenShot(object : ScreenshotUtil.OnShotListener {
      // path is not used. Success is reported the same way whatever value it holds.
      override fun onFinish(path: String?) {
        ToastCompat.showToast(this@ScreenshotService, getString(R.string.bjy_base_screenshot_save_to_gallery), Toast.LENGTH_SHORT)
        sendBroadcast(Intent("com.bjy.ACTION_SCREENSHOT_FINISH"))
      }

      override fun onError() {
        ToastCompat.showToast(this@ScreenshotService, getString(R.string.bjy_base_screenshot_save_to_gallery_error), Toast.LENGTH_SHORT)
        sendBroadcast(Intent("com.bjy.ACTION_SCREENSHOT_ERROR"))
      }
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    stopForeground(true)
  }

  private fun createNotification(): Notification {
    val channelId = "bjy_base_screenshot"
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(
        NotificationChannel(channelId, "bjy_base_screenshot_name", NotificationManager.IMPORTANCE_HIGH).apply {
          description = "bjy_base_screenshot"
          enableVibration(false)
        }
      )
    }
    val builder = NotificationCompat.Builder(this@ScreenshotService, channelId)
    builder.setContentTitle(PackageInfoUtils.getAppName(this@ScreenshotService))
    // Unlike the other two services, this notification has content text and uses the screen-share
    // icon.
    builder.setContentText(getString(R.string.bjy_base_screenshot))
    builder.setContentIntent(null)
    builder.setSmallIcon(R.drawable.base_ic_screen_share)
    builder.setWhen(System.currentTimeMillis())
    return builder.build()
  }
}
