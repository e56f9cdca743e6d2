package com.dordavel.channel.plugin.android.store.binder

import com.dordavel.channel.plugin.android.bind.StoreBinder
import io.channel.plugin.android.store.state.BaseState

// Bind a callback to one, two or five states: it gets their get() values at once and on each change.

class Binder1<A>(private val a: BaseState<A>) {
    fun bind(action: (A) -> Unit): StoreBinder = StoreBinder(listOf(a)) { action(a.get()) }
}

class Binder2<A, B>(private val a: BaseState<A>, private val b: BaseState<B>) {
    fun bind(action: (A, B) -> Unit): StoreBinder = StoreBinder(listOf(a, b)) { action(a.get(), b.get()) }
}

class Binder5<A, B, C, D, E>(
    private val a: BaseState<A>,
    private val b: BaseState<B>,
    private val c: BaseState<C>,
    private val d: BaseState<D>,
    private val e: BaseState<E>,
) {
    fun bind(action: (A, B, C, D, E) -> Unit): StoreBinder =
        StoreBinder(listOf(a, b, c, d, e)) { action(a.get(), b.get(), c.get(), d.get(), e.get()) }
}
