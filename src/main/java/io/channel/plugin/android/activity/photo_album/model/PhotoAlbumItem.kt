/*
 * Turns a message into an album entry that holds only its image files, together with the message
 * id, author profile, marketing, creation time and chat id. A message without images produces no
 * entry.
 */
package io.channel.plugin.android.activity.photo_album.model

import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.selector.ProfileSelector

internal data class PhotoAlbumItem(
    val messageId: String,
    val profile: ProfileEntity?,
    val marketing: Marketing?,
    val files: List<File>,
    val createdAt: Long,
    val chatId: String
) {

    companion object {
        @JvmStatic
        fun from(message: Message): PhotoAlbumItem? {
            // Returns null when the message has no files or none of them is an image, so such
            // messages add nothing to the album.
            val imageFiles = message.files
                ?.filter { it.isImage }
                ?.takeIf { it.isNotEmpty() }
                ?: return null

            return PhotoAlbumItem(
                messageId = message.id,
                profile = ProfileSelector.getMessageAuthorProfile(message),
                marketing = message.marketing,
                files = imageFiles,
                createdAt = message.createdAt,
                chatId = message.chatId ?: ""
            )
        }
    }
}
