/*
 * Builds a toast view in code and hands it to a platform Toast with a short duration. The view is
 * a ChLinearLayout with a dark background, an icon tinted with the given ColorSpec, and white
 * text. Every size derives from one 12dp padding value.
 */
package io.channel.plugin.android.view.toast

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChImageView
import io.channel.plugin.android.view.base.ChLinearLayout

/** A short message with a tinted icon, shown as a system toast. */
object Toast {
    data class Image(val iconId: Int, val iconColor: ColorSpec)

    @JvmStatic
    fun show(context: Context, message: String, image: Image) {
        /**
         * For example, at density 2 the padding is 24px and the icon box is 48px square.
         */
        val padding = Utils.dpToPx(context, 12f).toInt()
        val view = ChLinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ColorSpec.Semantic(R.color.ch_txt_black_darker))
            addView(ChImageView(context).apply {
                setImageResource(image.iconId)
                setTint(image.iconColor)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }, LinearLayout.LayoutParams(padding * 2, padding * 2))
            addView(TextView(context).apply {
                text = message
                setPadding(padding, 0, 0, 0)
                setTextColor(getThemedColor(this, ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal)))
            })
        }
        /**
         * Setting a custom view on a platform Toast is deprecated.
         */
        @Suppress("DEPRECATION")
        android.widget.Toast(context).apply {
            this.view = view
            duration = android.widget.Toast.LENGTH_SHORT
        }.show()
    }
}
