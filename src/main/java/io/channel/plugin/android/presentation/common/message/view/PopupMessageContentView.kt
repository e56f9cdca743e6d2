package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.enumerate.LinkType
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.util.FileTextFormatUtils

/** True when the message has nothing for a popup card: no text, files, link or buttons. */
fun MessageContentItem.hasNoPopUpContents(): Boolean =
    plainText.isNullOrEmpty() && files.isNullOrEmpty() && webPage == null && buttons.isNullOrEmpty()

/** The preview image of a message: its first previewable file, else its link's preview. */
internal fun MessageContentItem.mediaUrl(): String? =
    files?.firstOrNull { it.isPreviewable() }?.url ?: webPage?.previewUrl

/** A popup's text: the message's own, else what its files are (one image, 3 files, ...). */
internal fun MessageContentItem.popupText(context: Context): String? =
    plainText?.takeIf { it.isNotEmpty() } ?: files?.takeIf { it.isNotEmpty() }?.let { FileTextFormatUtils.formatPlainTextMessage(context, it) }

/**
 * A popup card's contents: the media (a tap is a marketing image click), the text, the link (opened
 * when tapped) and a button per action.
 */
class PopupMessageContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private var onLinkClick: (String) -> Unit = {}
    private var onActionButtonClick: (Action) -> Unit = {}
    private var onMarketingImageClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        val padding = Utils.dpToPx(12f).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setItem(item: MessageContentItem) {
        removeAllViews()
        item.mediaUrl()?.let { url ->
            addView(ImageView(context).apply {
                setBackgroundResource(R.color.ch_popup_media_placeholder)
                scaleType = ImageView.ScaleType.CENTER_CROP
                GlideManager.with(context).load(url).centerCrop().into(this)
                setOnClickListener { onMarketingImageClick?.invoke() }
            }, LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(120f).toInt()))
        }
        item.popupText(context)?.let { addView(text(it, R.color.ch_txt_black_darkest)) }
        item.webPage?.url?.let { url ->
            addView(text(item.webPage?.title ?: url, R.color.ch_popup_link).apply {
                setOnClickListener {
                    Executor.executeLinkAction(context, url, LinkType.URL)
                    onLinkClick(url)
                }
            })
        }
        item.buttons?.forEach { button ->
            addView(Button(context).apply {
                text = button.title
                setOnClickListener { onActionButtonClick(button.action) }
            })
        }
    }

    private fun text(value: String, color: Int) = TextView(context).apply {
        text = value
        setTextColor(context.getColor(color))
    }

    fun setOnLinkClickListener(listener: (String) -> Unit) {
        onLinkClick = listener
    }

    fun setOnActionButtonClickListener(listener: (Action) -> Unit) {
        onActionButtonClick = listener
    }

    fun setOnMarketingImageClickListener(listener: () -> Unit) {
        onMarketingImageClick = listener
    }
}
