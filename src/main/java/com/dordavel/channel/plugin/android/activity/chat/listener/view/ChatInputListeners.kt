package com.dordavel.channel.plugin.android.activity.chat.listener.view

/** The chat input's buttons, as the chat screen handles them. */
interface ChatTextInputActionListener {
    fun onAttachmentButtonClick()

    /** The stop button: the AI agent's answer is to be cancelled. */
    fun onCancelFrontAlf()

    /** The send button, with the text stripped of trailing whitespace (never empty). */
    fun onSendClick(text: String?)
}

/** The chat input's text after each change. */
fun interface ChatInputStateChangedListener {
    fun onChatInputStateChanged(text: String)
}
