/*
 * A vertical, centred column holding a tinted error icon, a message and a text button. The texts
 * come from a State's translation keys through ResUtils.getString. It starts in the Network state,
 * so it shows the network message and a retry button until setState is called.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChImageView
import io.channel.plugin.android.view.base.ChLinearLayout

/** An error: its icon and message, and a refresh button where trying again can help. */
class ChannelErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChLinearLayout(context, attrs) {

    /** The message's text key, and the refresh button's (null: no button). */
    enum class State(val messageKey: String, val refreshKey: String?) {
        Network("ch.error.network", "ch.error.retry"),
        UnsupportedVersion("ch.error.unsupported_version", "ch.error.update"),
        /**
         * Has no refresh key, so setState hides the button for this state.
         */
        UnAvailableChannel("ch.error.unavailable_channel", null),
    }

    private val message = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(getThemedColor(this, ColorSpec.Semantic(R.color.ch_txt_black_dark)))
    }
    /**
     * Public so callers can reach the button directly; its clicks are set through
     * setOnRefreshClickListener.
     */
    val refreshButton = TextView(context).apply {
        setTextColor(getThemedColor(this, ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal)))
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(ChImageView(context).apply {
            setImageResource(R.drawable.ch_icon_error_triangle_filled)
            setTint(ColorSpec.Semantic(R.color.ch_txt_black_dark))
        })
        addView(message)
        addView(refreshButton)
        setState(State.Network)
    }

    fun setState(state: State) {
        message.text = ResUtils.getString(context, state.messageKey)
        // Visibility and text both follow refreshKey. When the key is null, the button is gone and
        // its text is set to null.
        refreshButton.isVisible = state.refreshKey != null
        refreshButton.text = state.refreshKey?.let { ResUtils.getString(context, it) }
    }

    /**
     * The listener survives later setState calls; while the button is hidden it simply receives no
     * clicks.
     */
    fun setOnRefreshClickListener(onClick: () -> Unit) = refreshButton.setOnClickListener { onClick() }
}
