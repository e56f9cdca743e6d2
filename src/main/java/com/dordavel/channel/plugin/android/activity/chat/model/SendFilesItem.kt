/*
 * An outgoing message that carries files, built on the common send item and adding summaries of
 * its files. Its key and message type follow the sending state: after FAIL it reports FAILED_FILE
 * with key Long.MAX_VALUE - 1, and otherwise SENDING_FILE with Long.MAX_VALUE. Copies are made
 * either as a fresh send or with only the state changed.
 */
package com.dordavel.channel.plugin.android.activity.chat.model

import android.net.Uri

import com.dordavel.channel.plugin.android.activity.chat.type.ContentType
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.util.Utils

class SendFilesItem(
    chatId: String?, page: String?,
    val files: List<FileItem>,
    createdAt: Long = System.currentTimeMillis(),
    requestId: String = Utils.generateRequestId(createdAt),
    sendingState: SendingState = SendingState.WAITING
) : SendItem(chatId, page, createdAt, requestId, sendingState) {

    /**
     * Empty string when there are no files.
     */
    val firstFileName: String = files.firstOrNull()?.name ?: ""

    val firstFileUri: Uri? = files.firstOrNull()?.uri

    val filesCount: Int = files.count()

    override val primaryKey: Long
        get() = if (state == SendingState.FAIL) Long.MAX_VALUE - 1L else Long.MAX_VALUE

    override val contentType: ContentType
        get() = ContentType.FILE

    override val type: MessageType
        get() = if (state == SendingState.FAIL) MessageType.FAILED_FILE else MessageType.SENDING_FILE

    override fun shouldShowTempMessage(): Boolean = false

    /**
     * Relies on the default createdAt, requestId and WAITING state, so the copy gets a new time
     * and id.
     */
    override fun recreate(): SendItem =
        SendFilesItem(chatId, page, files)

    /**
     * Keeps createdAt and requestId and changes only the state.
     */
    override fun recreateWithSendingStateOf(newState: SendingState): SendItem =
        SendFilesItem(chatId, page, files, createdAt, requestId, newState)

    /**
     * Returns the index of the first file whose name equals fileName, or -1 if none does.
     */
    fun getIndexOfFileName(fileName: String): Int {
        files.forEachIndexed { i, item ->
            if (item.name == fileName) {
                return i
            }
        }
        return -1
    }

    /**
     * Also true for an empty list, since only a count of exactly one is single.
     */
    fun hasMultipleFiles(): Boolean = !hasSingleFile()

    fun hasSingleFile(): Boolean = filesCount == 1
}
