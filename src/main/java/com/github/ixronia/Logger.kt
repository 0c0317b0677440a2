/*
 * Forwards to android.util.Log at debug, info and warn levels and returns its int result.
 */
package com.github.ixronia

import android.util.Log

object Logger {
    fun d(tag: String, message: String) = Log.d(tag, message)

    fun i(tag: String, message: String) = Log.i(tag, message)

    fun w(tag: String, message: String) = Log.w(tag, message)
}
