package io.channel.plugin.android.feature.chat.enumerate

/** How the chat input was last used in a chat (TypingTextSaveStore.savedInputModes). */
enum class InputMode {
    Text,
}
