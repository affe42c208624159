/*
 * Sends only warnings and errors to Android Log, all under the one fixed tag; the debug, info and
 * API log methods accept their arguments but discard them, so those messages never reach the log.
 */
package com.evvorio.app.data

import android.util.Log

object AppLogger {
    private const val TAG_PREFIX = "Evvorio"

    // 调试和信息级别日志不输出
    fun d(message: String, throwable: Throwable? = null) {
    }

    fun i(message: String, throwable: Throwable? = null) {
    }

    fun w(message: String, throwable: Throwable? = null) {
        if (throwable != null) Log.w(TAG_PREFIX, message, throwable) else Log.w(TAG_PREFIX, message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        if (throwable != null) Log.e(TAG_PREFIX, message, throwable) else Log.e(TAG_PREFIX, message)
    }

    // 接口日志不输出
    fun apiLog(tag: String, message: String) {
    }
}
