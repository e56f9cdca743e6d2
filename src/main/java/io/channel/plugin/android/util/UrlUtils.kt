package io.channel.plugin.android.util

object UrlUtils {
    /** An Android intent link ("intent:" or "intent://…#Intent;…;end"), which a browser cannot open. */
    fun isIntentUrl(url: String?): Boolean = url?.startsWith("intent:", ignoreCase = true) == true
}
