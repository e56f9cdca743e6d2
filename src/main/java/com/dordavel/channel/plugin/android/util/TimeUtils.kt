package com.dordavel.channel.plugin.android.util

import java.text.DateFormat
import java.util.Date

/**
 * The server's clock, as last synced from a response's Date header.
 */
object TimeUtils {
    @Volatile
    private var offset = 0L

    @JvmStatic
    fun syncServerTime(serverTime: Long) {
        offset = serverTime - System.currentTimeMillis()
    }

    /** Now, in the server's milliseconds. */
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis() + offset

    /** The date and time of [time] (milliseconds) in the device's locale and time zone. */
    @JvmStatic
    fun formatDatetime(time: Long): CharSequence =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))
}
