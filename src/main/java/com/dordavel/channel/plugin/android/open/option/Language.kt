package com.dordavel.channel.plugin.android.open.option

/**
 * A language of the messenger; toString() gives its code, the key of every translation map.
 */
enum class Language(private val code: String) {
    ENGLISH("en"),
    KOREAN("ko"),
    JAPANESE("ja");

    override fun toString(): String = code
}
