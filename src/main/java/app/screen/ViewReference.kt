/*
 * Holds a view weakly beside an optional Component; equality and hashing use the current referent,
 * not the WeakReference wrapper.
 */
package app.screen

import java.lang.ref.WeakReference

public class ViewReference(
    private val viewRef: WeakReference<Any?> = WeakReference(null),
    private val component: Component? = null
) {
    public fun getViewRef(): WeakReference<Any?> = viewRef

    public fun getComponent(): Component? = component

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewReference) return false
        // Targets are read at comparison time, so two cleared references are equal, and the hash
        // shifts once the view is collected.
        if (viewRef.get() != other.viewRef.get()) return false
        if (component != other.component) return false
        return true
    }

    override fun hashCode(): Int {
        var result = viewRef.get()?.hashCode() ?: 0
        result = 31 * result + (component?.hashCode() ?: 0)
        return result
    }
}
