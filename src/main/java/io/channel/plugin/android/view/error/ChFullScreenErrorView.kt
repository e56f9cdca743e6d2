/*
 * Stacks a centred ChannelErrorView and a CancelButton pinned to the top end inside a frame with a
 * white background. setState passes the error kind to the inner view and shows or hides the close
 * button. The two listener setters forward clicks to the matching inner view.
 */
package io.channel.plugin.android.view.error

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout
import io.channel.plugin.android.view.button.CancelButton

/** An error that covers the screen, with an optional close button at the top end. */
class ChFullScreenErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChFrameLayout(context, attrs) {

    data class State(val state: ChannelErrorView.State, val showCloseButton: Boolean)

    val errorView = ChannelErrorView(context)
    val closeButton = CancelButton(context)

    init {
        setBackgroundColor(ColorSpec.Semantic(R.color.ch_bg_white_normal))
        /**
         * Clickable so touches on the background are consumed here and do not reach the views
         * underneath.
         */
        isClickable = true
        addView(errorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setState(state: State) {
        errorView.setState(state.state)
        // false makes the button GONE, so it takes no space and receives no clicks.
        closeButton.isVisible = state.showCloseButton
    }

    fun setOnRefreshClickListener(onClick: () -> Unit) = errorView.setOnRefreshClickListener(onClick)

    fun setOnCloseButtonClickListener(onClick: () -> Unit) = closeButton.setOnClickListener { onClick() }
}
