/*
 * Builds a vertical list anew on each setItem. Inputs that CsatSelectFormGroup.Type.get recognises
 * become rating groups, and every other input becomes a plain label.
 */
package io.channel.plugin.android.presentation.common.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.rest.Form
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup

/** A popup's form: its title (when given), then each input, a rating input as its emoji group. */
class PopupFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    /**
     * A null title means no title row; null inputs leave only the title.
     */
    fun setItem(form: Form, title: String?) {
        removeAllViews()
        title?.let { addView(label(it)) }
        form.inputs?.forEach { input ->
            val type = CsatSelectFormGroup.Type.get(input)
            addView(
                if (type != null) CsatSelectFormGroup(context, null, false, type, input.options, 0)
                else label(input.bindingKey.orEmpty())
            )
        }
    }

    /**
     * Every label shares the darkest black text colour.
     */
    private fun label(text: String) = TextView(context).apply {
        this.text = text
        setTextColor(context.getColor(R.color.ch_txt_black_darkest))
    }
}
