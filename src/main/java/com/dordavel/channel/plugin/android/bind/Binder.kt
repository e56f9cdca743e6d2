package com.dordavel.channel.plugin.android.bind

/**
 * Something that delivers values until [unbind]. Bound to an owner, it lives as long as the owner
 * keeps it: the owner's unbind(action) or unbindAll() ends it.
 */
abstract class Binder {
    abstract fun unbind()

    /** False once the binding has nothing more to deliver (a finished request). */
    open val running: Boolean
        get() = true

    fun bind(owner: BinderOwner): Binder = bind(owner, null)

    fun bind(owner: BinderOwner, action: BindAction?): Binder {
        owner.binders.add(action, this)
        return this
    }
}

/**
 * An activity, view or presenter that holds bindings and ends them when it unbinds or releases.
 */
interface BinderOwner {
    val binders: Binders

    fun unbind(action: BindAction) = binders.unbind(action)

    fun isRunning(action: BindAction): Boolean = binders.isRunning(action)
}

/**
 * An owner's bindings, by the action they were bound under (null: none).
 */
class Binders {
    private val binders = mutableMapOf<BindAction?, MutableList<Binder>>()

    @Synchronized
    fun add(action: BindAction?, binder: Binder) {
        binders.getOrPut(action) { mutableListOf() } += binder
    }

    fun unbind(action: BindAction) = take(action).forEach { it.unbind() }

    @Synchronized
    fun isRunning(action: BindAction): Boolean = binders[action].orEmpty().any { it.running }

    fun unbindAll() {
        val all = synchronized(this) { binders.values.flatten().also { binders.clear() } }
        all.forEach { it.unbind() }
    }

    @Synchronized
    private fun take(action: BindAction): List<Binder> = binders.remove(action).orEmpty()
}
