package io.channel.plugin.android.extension

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderOwner
import rx.Subscription

/**
 * The receiver, or [default] when it is null.
 */
infix fun <T> T?.orElse(default: T): T = this ?: default

/**
 * Ties the subscription to [owner]: it is unsubscribed when the owner unbinds or releases.
 */
fun Subscription.bind(owner: BinderOwner): Binder {
    val subscription = this
    return object : Binder() {
        override fun unbind() = subscription.unsubscribe()
    }.bind(owner)
}
