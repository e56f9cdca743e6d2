/*
 * Each setter adds a text view to a vertical layout in call order, so the title and description
 * appear in the order they were set. Colours are resolved through the layout's themed colour
 * lookup, which follows the messenger's appearance. Call show once, after every setter, because it
 * is the step that adds the button row.
 */
package com.dordavel.channel.plugin.android.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.enumerate.ButtonType
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * A message dialog built in a chain: title, description and a row of buttons. A button runs its
 * action and closes the dialog.
 */
class ChannelDialog(private val context: Context) {
    private val dialog = Dialog(context)
    /**
     * This 16dp step in pixels pads the layout, and half of it sets text gaps, button padding,
     * button margins and corner radius; at density 2 it is 32px, so each half-step is 16px.
     */
    private val padding = Utils.dpToPx(context, 16f).toInt()
    private val content = ChLinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(ColorSpec.Semantic(R.color.ch_bg_white_normal))
    }
    /**
     * Buttons sit in one horizontal row aligned to the end, and each has a half-step start margin.
     */
    private val buttons = LinearLayout(context).apply { gravity = Gravity.END }

    fun setTitle(title: String) = apply { content.addView(text(title, 18f)) }

    fun setDescription(description: String) = apply { content.addView(text(description, 14f)) }

    /**
     * A ButtonType gives the label key and the colours; CANCEL's action is empty, so its button
     * only closes the dialog.
     */
    fun addButton(type: ButtonType) = when (type) {
        ButtonType.CANCEL -> addButton(
            ResUtils.getString(context, type.textKey),
            ColorSpec.Semantic(R.color.ch_bg_black_lighter),
            ColorSpec.Semantic(R.color.ch_txt_black_darkest),
        ) {}
    }

    /**
     * Returns this dialog for chaining; a click runs onClick first and dismisses after it, so
     * onClick still sees the dialog open.
     */
    fun addButton(text: String, bgColor: ColorSpec, textColor: ColorSpec, onClick: () -> Unit) = apply {
        buttons.addView(text(text, 14f).apply {
            setTextColor(content.getThemedColor(content, textColor))
            background = GradientDrawable().apply {
                cornerRadius = padding / 2f
                setColor(content.getThemedColor(content, bgColor))
            }
            setPadding(padding, padding / 2, padding, padding / 2)
            setOnClickListener {
                onClick()
                dialog.dismiss()
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginStart = padding / 2 })
    }

    /**
     * With false, the back key no longer cancels the dialog.
     */
    fun allowBackpress(allow: Boolean) = apply { dialog.setCancelable(allow) }

    fun setCanceledOnTouchOut(cancel: Boolean) = apply { dialog.setCanceledOnTouchOutside(cancel) }

    fun show() {
        // The button row is added last, so it sits below every text added before.
        content.addView(buttons)
        dialog.setContentView(content)
        dialog.show()
    }

    /**
     * Every text gets the dark text colour and a half-step bottom gap; sizeSp is in scaled pixels.
     */
    private fun text(text: String, sizeSp: Float) = TextView(context).apply {
        this.text = text
        textSize = sizeSp
        setTextColor(content.getThemedColor(content, ColorSpec.Semantic(R.color.ch_txt_black_darkest)))
        setPadding(0, 0, 0, padding / 2)
    }
}
