package com.dordavel.channel.plugin.android.global

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderOwner
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

/**
 * The messenger's live events (socket data, messages, managers, ...): sent from any thread,
 * delivered on the main thread to the bindings that take their type.
 */
object RxBus {
    @PublishedApi
    internal val subject = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun send(event: Any) = subject.onNext(event)

    inline fun <reified T> bind(
        noinline onNext: (T) -> Unit,
        owner: BinderOwner,
        action: BindAction? = null,
    ): Binder {
        val subscription: Subscription = subject
            .ofType(T::class.java)
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onNext(it) }
        return object : Binder() {
            override fun unbind() = subscription.unsubscribe()
        }.bind(owner, action)
    }
}
