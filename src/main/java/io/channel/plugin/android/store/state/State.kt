package io.channel.plugin.android.store.state

import java.util.concurrent.atomic.AtomicReference

open class State<E>(
    private val defaultValue: E
) : BaseState<E>() {

    private val data = AtomicReference(defaultValue)
    private var canUpdate: ((E, E) -> Boolean)? = null

    constructor(defaultValue: E, canUpdate: (E, E) -> Boolean) : this(defaultValue) {
        this.canUpdate = canUpdate
    }

    override fun get(): E = data.get()
    override fun reset() {
        data.set(defaultValue)
    }

    fun set(value: E) {
        set(value, true)
    }

    fun set(value: E, post: Boolean) {
        val canUpdate = this.canUpdate
        // Without canUpdate every value is stored. With it, it decides from the old and new
        // values whether to store and post.
        if (canUpdate == null || canUpdate.invoke(data.get(), value)) {
            data.set(value)
            if (post) {
                post()
            }
        }
    }
}
