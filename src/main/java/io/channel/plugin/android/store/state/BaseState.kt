/*
 * Base for observable stores: subclasses change their data, then call post, which sends the
 * current get() to every action added through attach, on the main thread.
 */
package io.channel.plugin.android.store.state

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.PublishSubject

abstract class BaseState<E> {

    private val publishSubject: PublishSubject<E> = PublishSubject.create()

    fun attach(action: Action1<E>): Subscription {
        // Only posts made after subscribing arrive; the current value is not replayed on attach.
        return publishSubject
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(action)
    }

    abstract fun get(): E

    abstract fun reset()

    protected fun post() {
        publishSubject.onNext(get())
    }
}
