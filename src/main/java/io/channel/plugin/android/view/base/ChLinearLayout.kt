/*
 * A LinearLayout that reapplies an XML background in the messenger's appearance. It also accepts
 * ColorSpec backgrounds and resolves them through ChannelThemedView.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import io.channel.plugin.android.model.color.ColorSpec

open class ChLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ChannelThemedView {

    init {
        attrs?.let {
            overrideBackground(this, it)
        }
    }

    fun setBackgroundColor(colorSpec: ColorSpec) {
        super.setBackgroundColor(getThemedColor(this, colorSpec))
    }

    /**
     * Marked final so subclasses cannot reroute plain int colours, which the ColorSpec overload
     * also passes through super.
     */
    final override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }
}
