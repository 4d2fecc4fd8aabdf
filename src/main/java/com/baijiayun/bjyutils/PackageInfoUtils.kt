/*
 * Returns the app's label as the package manager resolves it from the app's own application info.
 */
package com.baijiayun.bjyutils

import android.content.Context

object PackageInfoUtils {

  @JvmStatic
  fun getAppName(context: Context): String =
    context.packageManager.getApplicationLabel(context.applicationInfo).toString()
}
