package io.channel.plugin.android.view.form.group

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * One field of a form: its name (marked * when required) above the container of its input. The
 * value the user picks is kept with cacheData and shown through handleData.
 */
internal abstract class FormGroup<T>(
    context: Context,
    name: String?,
    required: Boolean,
    disableFocus: Boolean,
    defStyleAttr: Int,
) : ChLinearLayout(context, null, defStyleAttr) {

    protected val container = FrameLayout(context)

    var data: T? = null
        private set

    init {
        orientation = VERTICAL
        isFocusable = !disableFocus
        if (name != null) {
            addView(TextView(context).apply {
                text = if (required) "$name *" else name
                setTextColor(getThemedColor(this, ColorSpec.Semantic(R.color.ch_txt_black_dark)))
            })
        }
        addView(container)
    }

    fun cacheData(data: T?) {
        this.data = data
        handleData(data, true)
    }

    abstract fun handleData(data: T?, notify: Boolean)
}
