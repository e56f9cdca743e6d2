/*
 * A frame whose children are shown one group at a time according to its LoadState: the error view
 * on ErrorState, the progress view on LoadingState, and every other child on IdleState. setState
 * stores the state, recomputes visibility, and then passes an idle value to the callback. The box
 * starts in LoadingState.
 */
package io.channel.plugin.android.view.loadingbox

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.isVisible
import io.channel.plugin.android.view.base.ChFrameLayout
import io.channel.plugin.android.view.error.ChannelErrorView
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

/**
 * Shows its content (the children placed in it) when idle, its progress view while loading, and
 * an error view with a refresh button on error.
 */
class ChLoadingBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChFrameLayout(context, attrs) {

    var state: LoadState<*> = LoadingState
        private set

    private var progressView: View? = null
    private val errorView = ChannelErrorView(context)

    init {
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Hides the error view under the initial LoadingState. Views added later keep their own
        // visibility until the next show().
        show()
    }

    fun setProgressView(view: View) {
        // Removes any earlier progress view, so at most one is a child.
        progressView?.let(::removeView)
        progressView = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Runs again so the new view takes the visibility of the current state.
        show()
    }

    fun setOnErrorRefreshClickListener(onClick: () -> Unit) = errorView.setOnRefreshClickListener(onClick)

    fun <T> setState(state: LoadState<T>) = setState(state) {}

    /** onIdle gets the value of an idle state. */
    fun <T> setState(state: LoadState<T>, onIdle: (T) -> Unit) {
        this.state = state
        show()
        // Visibility is updated before the callback runs, and the callback runs only for
        // IdleState.
        if (state is IdleState) onIdle(state.value)
    }

    private fun show() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children are matched by identity against the two known views. Before setProgressView
            // is called, progressView is null, so no child matches it.
            child.isVisible = when (child) {
                errorView -> state is ErrorState
                progressView -> state is LoadingState
                else -> state is IdleState
            }
        }
    }
}
