/*
 * Keeps a concurrent map of values keyed by keySelector and posts the whole live map after each
 * change. set replaces the contents, add merges a batch, and upsert handles one item. A new value
 * replaces an existing one only if canUpdate accepts it, unless the write is enforced. reset
 * empties the map silently, while clear posts.
 */
package io.channel.plugin.android.store.state

import java.util.concurrent.ConcurrentHashMap

open class MapState<K : Any, V>(
    private val keySelector: ((V) -> K?)? = null,
) : BaseState<Map<K, V>>() {
    private val map = ConcurrentHashMap<K, V>()

    /**
     * Items whose key comes back null are dropped, and with no key selector nothing is stored.
     * Accepted items are collected first and written in one putAll.
     */
    private fun addOperation(collection: Collection<V>, enforce: Boolean) {
        val items = hashMapOf<K, V>()
        collection.forEach {
            keySelector?.invoke(it)?.let { key ->
                val saved = get(key)
                // saved is read from the map, not from this batch. So if one collection holds two
                // items with key "a" and the map has none, both are accepted and the later one
                // overwrites the earlier in items.
                if (saved == null ||
                    enforce ||
                    canUpdate(saved, it)
                ) items[key] = it
            }
        }
        map.putAll(items)
    }

    fun set(collection: Collection<V>?) {
        collection?.let { c ->
            val keys = map.keys
            c.forEach {
                keySelector?.invoke(it)?.let { key ->
                    keys.remove(key)
                }
            }
            keys.forEach {
                map.remove(it)
            }
            // By this point every old key is gone, either through the live key view or the loop
            // above. Enforce then writes each keyed item of c without asking canUpdate.
            addOperation(c, true)
            post()
        }
    }

    fun upsert(item: V?): Boolean {
        if (item == null) return false
        val key = keySelector?.invoke(item)
        // Rejects a null key, or an existing value that canUpdate refuses to replace; nothing is
        // posted then.
        if (key == null ||
            get(key)?.let { canUpdate(it, item) } == false
        ) return false
        map[key] = item
        post()
        return true
    }

    fun add(collection: Collection<V>?) {
        collection?.let {
            addOperation(it, false)
            post()
        }
    }

    /**
     * Hook for subclasses; by default any newer value replaces the stored one, while
     * EntityMapState compares updatedAt.
     */
    protected open fun canUpdate(oldbie: V, newbie: V) = true

    fun clear() {
        map.clear()
        post()
    }

    fun remove(item: V?): V? {
        if(item == null) return null
        val key = keySelector?.invoke(item)
        if (key != null) {
            val removedItem = map.remove(key)
            // Posts whenever the key is non-null, even if nothing was removed, unlike removeByKey,
            // which posts only after an actual removal.
            post()
            return removedItem
        }
        return null
    }

    fun removeByKey(key: K?) {
        if (key != null) {
            map.remove(key)?.let {
                post()
            }
        }
    }

    override fun get(): Map<K, V> = map

    operator fun get(key: K?): V? = if (key != null && map.containsKey(key)) {
        map[key]
    } else null

    /**
     * Unlike clear, no post follows.
     */
    override fun reset() {
        map.clear()
    }
}
