/*
 * An AppCompat image view that, when built from XML, applies a themed tint and background. It
 * offers two tint paths: a color filter built from a ColorSpec, and an image tint list.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.channel.plugin.android.model.color.ColorSpec

open class ChImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ChannelThemedView {
    init {
        if (attrs != null) {
            getThemedStateColorList(this, attrs, androidx.appcompat.R.attr.tint)?.let { colorSpec ->
                this.setTint(colorSpec)
            }

            overrideBackground(this, attrs)
        }
    }

    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    /**
     * A null spec clears the color filter; otherwise the resolved color is drawn with SRC_IN. This
     * does not touch the image tint list set by the private overload.
     */
    fun setTint(colorSpec: ColorSpec?) {
        colorSpec
            ?.let {
                super.setColorFilter(getThemedColor(this, colorSpec), PorterDuff.Mode.SRC_IN)
            }
            ?: run {
                super.setColorFilter(null)
            }
    }

    /**
     * A null list clears the image tint. Otherwise the list is set with SRC_IN mode. This is
     * separate from the color filter, so clearing one leaves the other in place.
     */
    private fun setTint(colorStateList: ColorStateList?) {
        if (colorStateList == null) {
            super.setImageTintList(null)
        } else {
            super.setImageTintList(colorStateList)
            super.setImageTintMode(PorterDuff.Mode.SRC_IN)
        }
    }
}
