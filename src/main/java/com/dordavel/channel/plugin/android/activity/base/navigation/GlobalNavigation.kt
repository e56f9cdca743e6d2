/*
 * A screen's top bar. The title view is added first, and buttons are appended after it in the
 * order addButton is called. All buttons report through one listener field.
 */
package com.dordavel.channel.plugin.android.activity.base.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout
import io.channel.plugin.android.view.button.CancelButton

/** A screen's top bar: its title (by text key) and its buttons. */
class GlobalNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChLinearLayout(context, attrs) {

    enum class Button {
        EXIT,
    }

    interface ButtonClickListener {
        fun onCloseButtonClick()
    }

    private var listener: ButtonClickListener? = null
    private val title = TextView(context).apply {
        textSize = 18f
        setTextColor(getThemedColor(this@GlobalNavigation, ColorSpec.Semantic(R.color.ch_txt_black_darkest)))
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Zero width with weight 1 lets the title take whatever width the buttons leave, which
        // keeps the buttons at the end.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitleKey(key: String) {
        // key is a text key resolved through ResUtils, not the text that is shown.
        title.text = ResUtils.getString(context, key)
    }

    /**
     * Each call adds another view, so calling it twice for EXIT gives two buttons.
     */
    fun addButton(button: Button) = when (button) {
        // The listener is read at click time, so it can be set after the button is added. While it
        // is null, a click does nothing.
        Button.EXIT -> addView(CancelButton(context).apply { setOnClickListener { listener?.onCloseButtonClick() } })
    }

    fun setButtonClickListener(listener: ButtonClickListener?) {
        this.listener = listener
    }
}
