/*
 * setItem rebuilds the view from nothing on each call and stacks its rows vertically in a fixed
 * order: media, volume, text, buttons, link. The click listener is a field that is read at tap
 * time, so it can be set before or after setItem. Each row's appearance is fixed here in code, not
 * in a layout file.
 */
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

/**
 * A full-screen popup's contents: the media (with a volume button for a video), the text, a button
 * per action and the link (opened when tapped). Each tap is told as the ContentItem tapped.
 */
class FullScreenPopupContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * Media and Volume are single objects, so they can be matched by identity; ActionButton and
     * Link carry the tapped action or URL.
     */
    sealed class ContentItem {
        object Media : ContentItem()
        object Volume : ContentItem()
        class ActionButton(val action: Action) : ContentItem()
        class Link(val link: String?) : ContentItem()
    }

    /**
     * The no-op default drops taps made before a listener is set.
     */
    private var onContentItemClick: (ContentItem) -> Unit = {}

    init {
        orientation = VERTICAL
    }

    /**
     * reset comes first, so calling this again replaces the rows instead of adding to them.
     */
    fun setItem(item: MessageContentItem) {
        reset()
        // The media fills the width at a fixed 320dp height.
        item.mediaUrl()?.let { url ->
            addView(ImageView(context).apply {
                setBackgroundResource(R.color.ch_popup_media_placeholder)
                scaleType = ImageView.ScaleType.CENTER_CROP
                GlideManager.with(context).load(url).centerCrop().into(this)
                setOnClickListener { onContentItemClick(ContentItem.Media) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(320f).toInt()))
        }
        // The "== true" treats a null file list as having no video.
        if (item.files?.any { it.isVideo } == true) {
            addView(Button(context).apply {
                text = "\uD83D\uDD0A"
                setOnClickListener { onContentItemClick(ContentItem.Volume) }
            })
        }
        // The same 16dp padding is used for the text row and the link row.
        val padding = Utils.dpToPx(16f).toInt()
        item.popupText(context)?.let {
            addView(TextView(context).apply {
                text = it
                setPadding(padding, padding, padding, padding)
                setTextColor(context.getColor(R.color.ch_txt_black_darkest))
            })
        }
        item.buttons?.forEach { button ->
            addView(Button(context).apply {
                text = button.title
                // A new ActionButton is made on each tap.
                setOnClickListener { onContentItemClick(ContentItem.ActionButton(button.action)) }
            })
        }
        item.webPage?.let { page ->
            addView(TextView(context).apply {
                // Falls back to the URL when there is no title.
                text = page.title ?: page.url
                setPadding(padding, padding, padding, padding)
                setTextColor(context.getColor(R.color.ch_popup_link))
                // The link is opened only when it has a URL, but the listener is told either way,
                // possibly with Link(null).
                setOnClickListener {
                    page.url?.let { Executor.executeLinkAction(context, it, LinkType.URL) }
                    onContentItemClick(ContentItem.Link(page.url))
                }
            })
        }
    }

    /**
     * Also called at the start of setItem.
     */
    fun reset() = removeAllViews()

    fun setOnContentItemClickListener(listener: (ContentItem) -> Unit) {
        // Replaces any earlier listener; only one is kept.
        onContentItemClick = listener
    }
}
