package com.dordavel.channel.plugin.android.util.lang

object StringUtils {
    /** The text without trailing [stripChars] (whitespace when null), as commons-lang's stripEnd. */
    @JvmStatic
    fun stripEnd(str: String?, stripChars: String?): String? {
        if (str.isNullOrEmpty()) return str
        return if (stripChars == null) str.trimEnd() else str.trimEnd { it in stripChars }
    }
}
