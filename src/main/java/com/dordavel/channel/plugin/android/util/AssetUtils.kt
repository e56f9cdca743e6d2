package com.dordavel.channel.plugin.android.util

import java.net.URLEncoder

object AssetUtils {
    /** The text as one URL path segment (spaces as %20). */
    @JvmStatic
    fun urlEncode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
