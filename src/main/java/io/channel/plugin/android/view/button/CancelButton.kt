/*
 * An image view showing the cancel icon, with a tint chosen by Type. Dark uses the darkest black
 * text colour and Light uses absolute white, both as semantic colours resolved in the messenger's
 * appearance. A new button starts as Dark, with a fixed content description.
 */
package io.channel.plugin.android.view.button

import android.content.Context
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChImageView

/** A close (X) button, dark for light backgrounds and light for dark ones. */
class CancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChImageView(context, attrs) {

    enum class Type(val tint: ColorSpec) {
        Dark(ColorSpec.Semantic(R.color.ch_txt_black_darkest)),
        Light(ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal)),
    }

    init {
        setImageResource(R.drawable.ch_icon_cancel)
        contentDescription = "close"
        setType(Type.Dark)
    }

    fun setType(type: Type) = setTint(type.tint)
}
