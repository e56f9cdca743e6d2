/*
 * Bridges the untyped Matcher calls to Activity-typed overloads by casting the target; by default
 * every activity is accepted and none is described.
 */
package app.screen

import android.app.Activity

public open class ActivityMatcher : Matcher {
    public open fun accept(component: Activity): Boolean = true

    public open fun describe(component: Activity): String? = null

    override fun accept(target: Any): Boolean =
        accept(target as Activity)

    override fun describe(target: Any): String? =
        describe(target as Activity)

    /**
     * Equality and hash depend only on the runtime class, so any two instances of the same
     * subclass are interchangeable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) {
            return false
        }
        return true
    }

    override fun hashCode(): Int =
        javaClass.hashCode()
}
