package io.channel.plugin.android.model.resource

sealed interface ResourceId {
    val resId: Int
}

data class ColorResourceId(override val resId: Int) : ResourceId

data class DrawableResourceId(override val resId: Int) : ResourceId

/**
 * Resource ids by the attribute they were read from.
 */
class ResourceIds(private val ids: Map<Int, ResourceId>) {
    operator fun get(attributeId: Int): ResourceId? = ids[attributeId]
}
