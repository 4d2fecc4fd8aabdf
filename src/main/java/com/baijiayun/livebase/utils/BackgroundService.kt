/*
 * Keeps a foreground service running while the app is in front, showing a silent notification
 * titled with the app name. onStartCommand first checks whether the app is in the foreground. It
 * then builds the notification with createNotification and promotes the service, passing the
 * data-sync type from API 33. onDestroy removes the notification again.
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
import com.baijiayun.bjyutils.kt.isAppForeground
import com.baijiayun.livebase.R

class BackgroundService : Service() {

  companion object {
    private const val NOTIFICATION_ID = 101
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // When isAppForeground reports false, the service returns without promotion. START_NOT_STICKY
    // keeps the system from recreating it after it is killed.
    if (!this.isAppForeground()) {
      return Service.START_NOT_STICKY
    }
    createNotification().apply {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        startForeground(NOTIFICATION_ID, this)
      } else {
        startForeground(NOTIFICATION_ID, this, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
      }
    }
    // Promotion has already happened here, so the default Service start mode is returned.
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onDestroy() {
    super.onDestroy()
    // Passing true also removes the notification posted under NOTIFICATION_ID.
    stopForeground(true)
  }

  private fun createNotification(): Notification {
    val channelId = "bjy_base_background"
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Notification channels exist only from API 26. Creating the channel on every start is allowed
    // because an existing channel with the same id is kept.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(
        NotificationChannel(channelId, "bjy_base_background_name", NotificationManager.IMPORTANCE_HIGH).apply {
          description = "bjy_base_background"
          enableVibration(false)
        }
      )
    }
    val builder = NotificationCompat.Builder(this@BackgroundService, channelId)
    builder.setContentTitle(PackageInfoUtils.getAppName(this@BackgroundService))
    builder.setContentIntent(null)
    builder.setSmallIcon(R.drawable.bjy_base_ic_launcher)
    builder.setWhen(System.currentTimeMillis())
    return builder.build()
  }
}
