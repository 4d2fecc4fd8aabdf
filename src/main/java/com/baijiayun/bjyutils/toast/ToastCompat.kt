/*
 * Shows a toast at once, passing the caller's message and duration through unchanged.
 */
package com.baijiayun.bjyutils.toast

import android.content.Context
import android.widget.Toast

object ToastCompat {

  @JvmStatic
  fun showToast(context: Context, message: String, duration: Int) {
    Toast.makeText(context, message, duration).show()
  }
}
