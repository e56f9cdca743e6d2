/*
 * Holds items in a concurrent queue that set replaces and addAll appends to, each then posting the
 * live queue; reset empties it without posting.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.ConcurrentLinkedQueue

class CollectionState<E>() : BaseState<Collection<E>>() {
    private val list = ConcurrentLinkedQueue<E>()

    fun set(list: Collection<E>) {
        this.list.clear()
        this.list += list
        post()
    }

    fun addAll(list: Collection<E>) {
        this.list += list
        post()
    }

    override fun reset() {
        list.clear()
    }

    override fun get(): Collection<E> = list
}
