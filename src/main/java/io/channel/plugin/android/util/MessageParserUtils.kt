package io.channel.plugin.android.util

/** A message's text as shown in a bubble. */
object MessageParserUtils {
    @JvmStatic
    fun parseText(text: String?): CharSequence = text.orEmpty()
}
