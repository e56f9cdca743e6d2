/*
 * A Material circular progress indicator that applies a themed indicator color and background read
 * from XML attributes. It also accepts a ColorSpec, which is resolved to a color before reaching
 * the Material setter.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.progressindicator.CircularProgressIndicator
import io.channel.plugin.android.model.color.ColorSpec

class ChCircularProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.circularProgressIndicatorStyle,
) : CircularProgressIndicator(context, attrs, defStyleAttr),
    ChannelThemedView {

    init {
        attrs?.let {
            // Only applied when the attribute gives a themed color; otherwise the color from the
            // indicator's style stays.
            getThemedColor(this, it, com.google.android.material.R.attr.indicatorColor)?.let { colorSpec ->
                setIndicatorColor(colorSpec)
            }

            overrideBackground(this, it)
        }
    }

    fun setIndicatorColor(colorSpec: ColorSpec) {
        // A single resolved color goes into the vararg setter, giving one indicator color.
        super.setIndicatorColor(getThemedColor(this, colorSpec))
    }

    override fun setIndicatorColor(vararg indicatorColors: Int) {
        super.setIndicatorColor(*indicatorColors)
    }
}
