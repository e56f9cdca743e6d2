package io.channel.plugin.android.util

import android.content.Context
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.util.TimeUtils as FrontTimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The server's clock for the newer screens: the same clock as the front's TimeUtils, which keeps it.
 */
object TimeUtils {
    @JvmStatic
    fun syncServerTime(serverTime: Long) = FrontTimeUtils.syncServerTime(serverTime)

    /** Now, in the server's milliseconds. */
    @JvmStatic
    fun currentTime(): Long = FrontTimeUtils.currentTime()

    /** The next opening time in the messenger's language, e.g. "Mon 09:00" (24-hour) or "Mon 9:00 AM". */
    fun formatOperationTime(context: Context, language: Language, is24h: Boolean, time: Long): CharSequence =
        SimpleDateFormat(if (is24h) "EEE HH:mm" else "EEE h:mm a", Locale(language.toString())).format(Date(time))
}
