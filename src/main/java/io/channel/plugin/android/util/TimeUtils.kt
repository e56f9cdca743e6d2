package io.channel.plugin.android.util

import android.content.Context
import com.dordavel.channel.plugin.android.open.option.Language
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The server's clock for the newer screens, as last synced from a response's Date header.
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

    /** The next opening time in the messenger's language, e.g. "Mon 09:00" (24-hour) or "Mon 9:00 AM". */
    fun formatOperationTime(context: Context, language: Language, is24h: Boolean, time: Long): CharSequence =
        SimpleDateFormat(if (is24h) "EEE HH:mm" else "EEE h:mm a", Locale(language.toString())).format(Date(time))
}
