/*
 * Tells whether this context's package has a running process at foreground importance, using the
 * activity manager's process list.
 */
package com.baijiayun.bjyutils.kt

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

fun Context.isAppForeground(): Boolean {
  val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  // A null process list becomes empty, so the result is then false.
  return am.runningAppProcesses.orEmpty().any {
    it.processName == packageName && it.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
  }
}
