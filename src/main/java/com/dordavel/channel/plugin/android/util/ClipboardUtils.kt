package com.dordavel.channel.plugin.android.util

import android.content.ClipData
import android.content.ClipboardManager
import com.dordavel.channel.plugin.android.ChannelIO

object ClipboardUtils {
    /** Puts the text on the clipboard; false when the messenger has no context yet. */
    @JvmStatic
    fun copyToClipBoard(text: String): Boolean {
        val clipboard = ChannelIO.getAppContext()?.getSystemService(ClipboardManager::class.java) ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        return true
    }
}
