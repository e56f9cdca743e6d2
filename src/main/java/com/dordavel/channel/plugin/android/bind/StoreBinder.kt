package com.dordavel.channel.plugin.android.bind

import io.channel.plugin.android.store.state.BaseState
import rx.Subscription
import rx.functions.Action1

/**
 * Calls [emit] with the states' current values at once, then on the main thread on every change
 * of any of them, until unbound.
 */
class StoreBinder(states: List<BaseState<*>>, private val emit: () -> Unit) : Binder() {
    private val subscriptions: List<Subscription>
    @Volatile
    private var bound = true

    init {
        emit()
        subscriptions = states.map { state -> attach(state) }
    }

    private fun <E> attach(state: BaseState<E>): Subscription =
        state.attach(Action1 { if (bound) emit() })

    /**
     * Calls the callback again with the current values.
     */
    fun refresh() {
        if (bound) emit()
    }

    override fun unbind() {
        bound = false
        subscriptions.forEach { it.unsubscribe() }
    }
}
