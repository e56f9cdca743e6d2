package io.channel.plugin.android.store.state

import java.util.concurrent.atomic.AtomicReference

open class State<E>(
    private val defaultValue: E
) : BaseState<E>() {

    private val data = AtomicReference(defaultValue)
    private var callback: ((E, E) -> Boolean)? = null

    constructor(defaultValue: E, callback: (E, E) -> Boolean) : this(defaultValue) {
        this.callback = callback
    }

    override fun get(): E = data.get()
    override fun reset() {
        data.set(defaultValue)
    }

    fun set(value: E) {
        set(value, true)
    }

    fun set(value: E, post: Boolean) {
        val callback = this.callback
        // Without a callback every value is stored. With one, it decides from the old and new
        // values whether to store and post.
        if (callback == null || callback.invoke(data.get(), value)) {
            data.set(value)
            if (post) {
                post()
            }
        }
    }
}
