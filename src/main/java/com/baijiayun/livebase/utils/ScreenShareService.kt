/*
 * Promotes itself to a foreground service for screen sharing, typed for microphone and media
 * playback from API 33, under an app-named notification on its own channel. It follows the same
 * start, promote and destroy path as BackgroundService but never checks whether the app is in
 * front.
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
import androidx.core.app.NotificationCompat
import com.baijiayun.bjyutils.PackageInfoUtils
import com.baijiayun.livebase.R

class ScreenShareService : Service() {

  companion object {
    /**
     * The id differs from the 101 and 100 used by the other two services, so their notifications
     * do not replace one another.
     */
    private const val NOTIFICATION_ID = 102
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    createNotification().apply {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        startForeground(NOTIFICATION_ID, this)
      } else {
        // The two types are joined into one bit mask, and both must be declared for this service
        // in the manifest.
        startForeground(NOTIFICATION_ID, this, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
      }
    }
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes the foreground state together with the notification, so nothing stays posted after
    // the service ends.
    stopForeground(true)
  }

  private fun createNotification(): Notification {
    val channelId = "bjy_base_screen_share"
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Below API 26 no channel is created, and NotificationCompat ignores channelId.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(
        NotificationChannel(channelId, "bjy_base_screen_share_name", NotificationManager.IMPORTANCE_HIGH).apply {
          description = "bjy_base_screen_share"
          enableVibration(false)
        }
      )
    }
    val builder = NotificationCompat.Builder(this@ScreenShareService, channelId)
    builder.setContentTitle(PackageInfoUtils.getAppName(this@ScreenShareService))
    // With no content intent, tapping the notification does nothing.
    builder.setContentIntent(null)
    builder.setSmallIcon(R.drawable.bjy_base_ic_launcher)
    builder.setWhen(System.currentTimeMillis())
    return builder.build()
  }
}
