/*
 * Base for tab screen views that gates their lifecycle hooks on a one-time initialization.
 * initialize runs onInitialized once. resume and pause are ignored until that has happened.
 * Detaching the view from the window releases its presenter.
 */
package io.channel.plugin.android.feature.lounge.screens

import android.content.Context

import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle

import androidx.viewbinding.ViewBinding

internal abstract class TabScreenView<T : ViewBinding>(
    context: Context
): BaseView<T>(context, viewAutoLoad = true) {

    var initialized: Boolean = false
        private set

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    abstract val presenter: BasePresenterContract

    protected abstract fun onInitialized()

    protected open fun onResume() {}

    protected open fun onPause() {}

    fun initialize() {
        // Repeated calls do nothing, so onInitialized runs at most once per view.
        if (initialized) return
        onInitialized()
        initialized = true
    }

    fun resume() {
        if (!initialized) return
        onResume()
    }

    fun pause() {
        if (!initialized) return
        onPause()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs on detach whether or not initialize was ever called.
        presenter.release()
    }
}
