/*
 * An AppCompat edit text that, when built from XML, applies the themed background, hint color,
 * text color and drawable tint in that order. Each attribute is applied only when the helper
 * returns a value. The ColorSpec setters resolve the spec to a color before calling the platform
 * setter. The final Int overrides stop subclasses from replacing them.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import io.channel.plugin.android.model.color.ColorSpec

open class ChEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr),
    ChannelThemedView {

    init {
        attrs?.let {
            overrideBackground(this, it)

            getThemedStateColorList(this, it, android.R.attr.textColorHint)?.let { colorSpec ->
                setHintTextColor(colorSpec)
            }

            getThemedStateColorList(this, it, android.R.attr.textColor)?.let { colorSpec ->
                setTextColor(colorSpec)
            }

            getThemedColor(this, it, androidx.appcompat.R.attr.drawableTint)?.let { colorSpec ->
                setDrawableTint(colorSpec)
            }
        }
    }

    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    fun setTextColor(textColor: ColorSpec) {
        super.setTextColor(getThemedColor(this, textColor))
    }

    final override fun setTextColor(color: Int) {
        super.setTextColor(color)
    }

    fun setHintTextColor(hintTextColor: ColorSpec) {
        super.setHintTextColor(getThemedColor(this, hintTextColor))
    }

    /**
     * Applies a source-in color filter to each compound drawable present at call time, skipping
     * empty slots. Drawables set later are not tinted. Because init calls this, only drawables
     * from XML get the attribute tint.
     */
    fun setDrawableTint(drawableTintColor: ColorSpec) {
        compoundDrawablesRelative.forEach {
            it?.colorFilter = PorterDuffColorFilter(getThemedColor(this, drawableTintColor), PorterDuff.Mode.SRC_IN)
        }
    }
}
