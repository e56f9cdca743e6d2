package com.dordavel.channel.plugin.android.enumerate

/** A dialog's stock buttons, by the text key they show. */
enum class ButtonType(val textKey: String) {
    CANCEL("ch.common.cancel"),
}
