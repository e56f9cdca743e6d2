/*
 * Logs error and info messages under one tag; a null error message logs as empty text.
 */
package com.dordavel.channel.plugin.android.util

import android.util.Log

object Logger {
    private const val TAG = "ChannelIO"

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message.orEmpty())
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }
}
