/*
 * Observable set that forwards MutableSet members to a concurrent set and posts only when add or
 * remove actually changes it; delegated bulk mutators such as addAll post nothing.
 */
package io.channel.plugin.android.store.state

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

open class SetStore<T : Any>(
    private val set: MutableSet<T> = Collections.newSetFromMap(ConcurrentHashMap())
) : BaseState<Set<T>>(), MutableSet<T> by set {
    override fun reset() {
        set.clear()
    }

    override fun add(element: T): Boolean = set.add(element)
        .apply { if (this) post() }

    /**
     * Subscribers get a snapshot copy, so later changes do not alter a set already emitted.
     */
    override fun get(): Set<T> = set.toSet()

    override fun remove(element: T): Boolean =
        if (element != null) {
            set.remove(element)
                .apply { if (this) post() }
        } else {
            false
        }

    override fun contains(element: T): Boolean =
        if (element == null) {
            false
        } else {
            set.contains(element)
        }
}
