package com.dordavel.channel.plugin.android.activity.chat.listener

/** Told whether the chat input holds text (true) or is empty (false), on each change. */
fun interface TypingListener {
    fun onTypingStateChange(isTyping: Boolean)
}
