/*
 * Data shapes for the REST models: messages with their blocks, files, forms and marketing, chats,
 * users, sessions and app widget installations. They carry little behaviour beyond a few derived
 * flags. Entity types supply the id, and UpdatableEntity types supply the updatedAt that decides
 * which copy is newer.
 */
package com.dordavel.channel.plugin.android.model.rest

import android.text.SpannableString
import com.dordavel.channel.plugin.android.model.entity.FileMeta
import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.model.api.UserChatState
import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.model.enumerate.UserType

/**
 * The nested model types may be null as a whole; webPage, form, buttons and workflowButtons
 * default to null when built in Kotlin without them.
 */
data class Message(
    override val id: String,
    val chatId: String,
    val personType: String?,
    val personId: String?,
    val createdAt: Long,
    val rootMessageId: String?,
    val plainText: String?,
    val blocks: List<Block>?,
    val files: List<File>?,
    val marketing: Marketing?,
    val reactions: List<Reaction>?,
    val alfThreadMsg: Boolean,
    val alfThreadRoot: Boolean,
    val alfProgress: MessageAlfProgress?,
    val alfThread: MessageAlfThread?,
    val webPage: WebPage? = null,
    val form: Form? = null,
    val buttons: List<Button>? = null,
    val workflowButtons: List<io.channel.plugin.android.model.api.WorkflowButton>? = null,
) : Entity

/**
 * Blocks form a tree through blocks, but formattedSpanMessage wraps only this block's own value
 * and leaves nested blocks out.
 */
data class Block(
    val type: String?,
    val value: String?,
    val blocks: List<Block>?,
) {
    /** The block's text as a Spanned, null when it has none. */
    val formattedSpanMessage: CharSequence?
        get() = value?.let { SpannableString(it) }
}

/**
 * The type is compared to exact strings, so a type of "image/png" or "IMAGE" counts as neither
 * image nor video.
 */
data class File(
    val id: String,
    override val name: String?,
    override val url: String?,
    val type: String?,
    val size: Long,
) : FileMeta {
    /**
     * Example: type "image" gives true, and isPreviewable() is then true as well.
     */
    val isImage: Boolean
        get() = type == "image"
    val isVideo: Boolean
        get() = type == "video"

    /** Images and videos have a preview that a popup shows as its media. */
    fun isPreviewable(): Boolean = isImage || isVideo
}

/** A link's preview: its address, title and preview image. */
data class WebPage(
    val url: String?,
    val title: String?,
    val previewUrl: String?,
)

/** A form asked in a message: its inputs. */
data class Form(
    val inputs: List<FormInput>?,
)

/**
 * All fields except fullScreen may be null; fullScreen is false unless set.
 */
data class Marketing(
    val type: String?,
    val id: String?,
    val imageLinkUrl: String?,
    /** Shown as a full-screen popup rather than a bubble. */
    val fullScreen: Boolean = false,
)

/**
 * Pairs an emoji name with a list of manager ids.
 */
data class Reaction(
    val emojiName: String,
    val managerIds: List<String>,
)

/**
 * updatedAt may be null, so comparing copies has to allow for a missing timestamp.
 */
data class UserChat(
    override val id: String,
    val state: UserChatState?,
    val handlingType: String?,
    val channelOperationId: String?,
    override val updatedAt: Long?,
) : Entity, UpdatableEntity

/**
 * BootRepo.update sets the messenger language only when language equals a Language code such as
 * "en", "ko" or "ja"; any other value, or null, leaves the stored language as it was.
 */
data class User(
    override val id: String,
    val memberId: String?,
    val name: String?,
    val language: String?,
    val type: UserType?,
    val alert: Int,
    val unread: Int,
    val constrainted: Boolean,
    val mainChatId: String?,
    override val updatedAt: Long?,
    val unsubscribeTexting: Boolean = false,
    val unsubscribeEmail: Boolean = false,
) : Entity, UpdatableEntity

/**
 * Points by chatId at the chat it belongs to, with its own alert and unread counts.
 */
data class Session(
    override val id: String,
    val chatId: String,
    val alert: Int,
    val unread: Int,
    override val updatedAt: Long?,
) : Entity, UpdatableEntity

/**
 * LoungeBundleState.Idle carries a list of these; description, iconUrl and colorVariant may be
 * null.
 */
data class AppWidgetInstallation(
    val channelId: String,
    val appWidgetId: String,
    val name: String,
    val description: String?,
    val iconUrl: String?,
    val colorVariant: String?,
)
