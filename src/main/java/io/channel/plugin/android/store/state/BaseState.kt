package io.channel.plugin.android.store.state

import Ed.a_2
import Pd.b_2
import com.dordavel.rx.m_2

abstract class BaseState<E> {

    private val publishSubject: b_2<E> = b_2.q0()

    fun attach(action: Gd.b_2): m_2 {
        return publishSubject
            .J()
            .G(a_2.b())
            .T(action)
    }

    abstract fun get(): E

    abstract fun reset()

    /**
     * Emits the current get() result to every action attached through attach.
     */
    protected fun post() {
        publishSubject.onNext(get())
    }
}
