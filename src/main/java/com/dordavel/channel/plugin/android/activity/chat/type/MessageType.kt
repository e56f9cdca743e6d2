/*
 * The kinds of chat list rows, and the content kinds that a SendItem carries.
 */
package com.dordavel.channel.plugin.android.activity.chat.type

enum class MessageType {
    USER,
    HOST,
    HANDLING_BUTTON,
    CLICKED_HANDLING_BUTTON,
    LANGUAGE_CHANGE_LOG,
    SENDING_FILE,
    FAILED_FILE,
}

enum class ContentType {
    FILE,
}
