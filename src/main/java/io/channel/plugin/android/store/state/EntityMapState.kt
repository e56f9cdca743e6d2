package io.channel.plugin.android.store.state

import com.dordavel.channel.plugin.android.model.entity.UpdatableEntity
import com.dordavel.channel.plugin.android.util.CompareUtils

import io.channel.plugin.android.model.entity.Entity

/**
 * Simple mapping of entities with the id of them are its key
 */
class EntityMapState<E : Entity>(
    keySelector: ((E) -> String) = { it.id }
) : MapState<String, E>(keySelector) {

    // A new entity is accepted only if it was not updated before the existing one
    override fun canUpdate(oldbie: E, newbie: E): Boolean {
        if (oldbie is UpdatableEntity && newbie is UpdatableEntity) {
            return CompareUtils.compare(oldbie.updatedAt, newbie.updatedAt) <= 0
        }
        // Unless both entities are UpdatableEntity there is no timestamp to compare, so the
        // newcomer always replaces the stored one.
        return true
    }
}
