/*
 * Robolectric tests that start BackgroundService, ScreenShareService and ScreenshotService as a
 * host app would, then check their foreground notifications, toasts and broadcasts. The stubs
 * package supplies a capture grant, a virtual display that paints SCREEN_COLOR into its surface,
 * and a stream for the gallery entry, so a whole capture runs in the JVM. ExampleHost runs all
 * three services together and prints what it sees instead of asserting.
 */
package com.baijiayun.livebase.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Process
import com.baijiayun.livebase.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.SCREEN_COLOR
import stubs.ShadowVirtualDisplay
import stubs.galleryItem
import stubs.screenCaptureGrant

/**
 * Builds the service from an explicit intent, runs onCreate, then one onStartCommand with flags 0
 * and startId 1. It returns the controller so a test can start the service again or destroy it.
 */
private fun <T : Service> start(service: Class<T>) =
  Robolectric.buildService(service, Intent(RuntimeEnvironment.getApplication(), service)).create().startCommand(0, 1)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowVirtualDisplay::class])
class ServicesTest {
  // The label is set so the helper below can expect "Host" as each notification's title.
  private val app = RuntimeEnvironment.getApplication().apply { applicationInfo.nonLocalizedLabel = "Host" }
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

  // Checks that notification id was posted on the given channel with the app label as its title,
  // and that the service went foreground with that id. It then destroys the service and requires
  // that no notifications remain, and returns the notification for further checks.
  private fun assertForegroundUntilDestroyed(controller: ServiceController<*>, id: Int, channel: String): Notification {
    val notification = notifications.getNotification(id)
    assertEquals(channel, notification.channelId)
    assertEquals("Host", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(id, shadowOf(controller.get() as Service).lastForegroundNotificationId)
    controller.destroy()
    assertEquals(0, notifications.size())
    return notification
  }

  // Only the latest toast and the last broadcast are compared, so each call checks the most recent
  // outcome.
  private fun assertOutcome(toast: Int, action: String) {
    assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
    assertEquals(action, shadowOf(app).broadcastIntents.last().action)
  }

  @Test
  fun backgroundServiceGoesForegroundOnlyWhileTheAppIsInTheForeground() {
    // In Robolectric's default process state the service must post notification 101 on its
    // background channel and go foreground.
    assertForegroundUntilDestroyed(start(BackgroundService::class.java), 101, "bjy_base_background")

    // The app's own process is then reported as cached, so a fresh service must return
    // START_NOT_STICKY for a null intent and post nothing.
    val info = RunningAppProcessInfo(app.packageName, Process.myPid(), null)
    info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED
    shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(info))
    val service = Robolectric.buildService(BackgroundService::class.java).create().get()
    assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
    assertEquals(0, notifications.size())
  }

  @Test
  fun screenShareServiceKeepsOneNotificationAcrossStarts() {
    // Two start commands, startIds 1 and 2, must still leave exactly one notification.
    val controller = start(ScreenShareService::class.java).startCommand(0, 2)
    assertEquals(1, notifications.size())
    assertForegroundUntilDestroyed(controller, 102, "bjy_base_screen_share")
  }

  @Test
  fun grantedScreenshotIsSavedToTheGallery() {
    // Registered before the service starts, so whatever the service writes to the first gallery
    // URI lands in this stream.
    val gallery = galleryItem(app.contentResolver)
    // The grant is set on ScreenshotService before starting, because start passes only a plain
    // intent.
    ScreenshotService.resultCode = Activity.RESULT_OK
    ScreenshotService.data = screenCaptureGrant()
    val notification = assertForegroundUntilDestroyed(start(ScreenshotService::class.java), 100, "bjy_base_screenshot")
    assertEquals(app.getString(R.string.bjy_base_screenshot), notification.extras.getString(Notification.EXTRA_TEXT))

    // single() requires exactly one file in the pictures directory. The bottom-right pixel checks
    // that the frame's last row and column carry the painted colour.
    val bytes = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single().readBytes()
    val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    assertEquals(app.resources.displayMetrics.widthPixels, image.width)
    assertEquals(SCREEN_COLOR, image.getPixel(image.width - 1, image.height - 1))
    // The gallery entry must hold byte for byte the same PNG as the private file.
    assertArrayEquals(bytes, gallery.toByteArray())
    assertOutcome(R.string.bjy_base_screenshot_save_to_gallery, "com.bjy.ACTION_SCREENSHOT_FINISH")
  }

  @Test
  fun screenshotWithoutGrantReportsAnError() {
    // Two ways of lacking a grant: a cancelled result with valid data, and RESULT_OK with no data.
    // Each must show the error toast and send the error broadcast.
    for ((code, data) in listOf(Activity.RESULT_CANCELED to screenCaptureGrant(), Activity.RESULT_OK to null)) {
      ScreenshotService.resultCode = code
      ScreenshotService.data = data
      start(ScreenshotService::class.java)
      assertOutcome(R.string.bjy_base_screenshot_save_to_gallery_error, "com.bjy.ACTION_SCREENSHOT_ERROR")
    }
    // One broadcast per attempt, so two in all.
    assertEquals(2, shadowOf(app).broadcastIntents.size)
  }
}

/** Plays the host app: starts each service, prints what comes back, then destroys them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowVirtualDisplay::class])
class ExampleHost {

  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    // The stream is not kept; registering it gives the gallery URI somewhere to write.
    galleryItem(app.contentResolver)
    ScreenshotService.resultCode = Activity.RESULT_OK
    ScreenshotService.data = screenCaptureGrant()
    // Each service gets its own controller, started once, and the controllers are kept so all
    // three can be destroyed at the end.
    val services = listOf(BackgroundService::class.java, ScreenShareService::class.java, ScreenshotService::class.java)
      .map { start(it) }
    val nm = app.getSystemService(NotificationManager::class.java)!!
    for (n in nm.activeNotifications) {
      val extras = n.notification.extras
      println("notification ${n.id} ${n.notification.channelId}: ${extras.getString(Notification.EXTRA_TITLE)} / ${extras.getString(Notification.EXTRA_TEXT)}")
    }
    println("toast: ${ShadowToast.getTextOfLatestToast()}")
    println("screenshot: ${app.getExternalFilesDir("Pictures")!!.listFiles()!!.joinToString()}")
    shadowOf(app).broadcastIntents.forEach { println("broadcast: ${it.action}") }
    services.forEach { it.destroy() }
    println("notifications after destroy: ${nm.activeNotifications.size}")
  }
}
