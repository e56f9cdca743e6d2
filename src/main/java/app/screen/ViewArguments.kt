/*
 * Flattens a Bundle into a map whose keys carry a fixed prefix, and returns an empty map for a
 * null bundle.
 */
package app.screen

import android.os.Bundle

public abstract class ViewArguments {
    public companion object {
        @JvmStatic
        fun toArgumentMap(viewArguments: Bundle?): Map<String, Any?> {
            if (viewArguments == null) return emptyMap()
            val argumentMap: MutableMap<String, Any?> = mutableMapOf()
            viewArguments.keySet()
                .forEach { key ->
                    val name = "$PREFIX.$key"
                    val value = viewArguments.get(key)
                    argumentMap[name] = value
                }
            return argumentMap
        }

        private const val PREFIX = "view.arguments"
    }
}
