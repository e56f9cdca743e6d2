package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId

/**
 * Reads the foreground and card background from XML through the ChannelThemedView helpers, and
 * takes ColorSpec values that it resolves to colors before passing them to CardView. Without an
 * AttributeSet, nothing is overridden. If no themed card background is found, it falls back to
 * ColorSpec.TRANSPARENT, so a card declared in XML without one is transparent. The Int setters are
 * final, so subclasses cannot bypass the ColorSpec path by overriding them.
 */
open class ChCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr),
    ChannelThemedView {

    init {
        overrideColors(attrs)
    }

    private fun overrideColors(attributeSet: AttributeSet?) {
        if (attributeSet == null) return
        setForeground(getThemedResourceIdFrom(this, attributeSet, android.R.attr.foreground))
        setCardBackgroundColor(
            getThemedColor(this, attributeSet, androidx.cardview.R.attr.cardBackgroundColor) ?: ColorSpec.TRANSPARENT
        )
    }

    /**
     * Only a DrawableResourceId is applied. A null value or any other ResourceId kind leaves the
     * current foreground unchanged.
     */
    private fun setForeground(resourceId: ResourceId?) {
        when (resourceId) {
            is DrawableResourceId -> {
                super.setForeground(getThemedDrawable(this, resourceId.resId))
            }
        }
    }

    fun setBackgroundColor(colorSpec: ColorSpec) {
        super.setBackgroundColor(getThemedColor(this, colorSpec))
    }

    fun setCardBackgroundColor(colorSpec: ColorSpec) {
        super.setCardBackgroundColor(getThemedColor(this, colorSpec))
    }

    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    final override fun setCardBackgroundColor(color: Int) {
        super.setCardBackgroundColor(color)
    }
}
