package io.channel.plugin.android.util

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
}
