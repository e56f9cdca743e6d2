package io.channel.plugin.android.util

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import io.channel.plugin.android.model.resource.ColorResourceId
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId
import io.channel.plugin.android.model.resource.ResourceIds

/**
 * Resource ID를 뽑아내(extract) 주는 Util 객체입니다. (Context, Attribute) => ResourceId
 */
object ResourceIdUtils {

    /**
     * 기본 ResourceId 값입니다.
     */
    private const val DEFAULT_RESOURCE_ID = -1

    /**
     * Attribute 값에서 ResourceId를 추출합니다.
     *
     * @param context Context
     * @param attributeSet 추출할 Attribute Set
     * @param attributeId 추출할 Attribute ID
     *
     * @return 추출된 ResourceId
     */
    @JvmStatic
    fun getResourceId(context: Context, attributeSet: AttributeSet, @AttrRes attributeId: Int): ResourceId? {
        // Null when the attribute is absent or does not reference a resource.
        return getResourceIds(context, attributeSet, listOf(attributeId))[attributeId]
    }

    /**
     * Attribute 값들에서 ResourceId를 추출합니다.
     *
     * @param context Context
     * @param attributeSet 추출할 Attribute Set
     * @param attributeIds 추출할 Attribute ID 리스트
     *
     * @return 추출된 ResourceId들
     */
    @JvmStatic
    fun getResourceIds(
        context: Context,
        attributeSet: AttributeSet,
        attributeIds: List<Int>
    ): ResourceIds {
        return getResourceIds(context, attributeSet, *attributeIds.toIntArray())
    }

    /**
     * Color 리소스 ID인지 확인합니다.
     */
    private fun isColorResId(resourceId: Int, resources: Resources): Boolean {
        val typedValue = TypedValue()
        // resolveRefs is true, so a reference chain is followed to its final value type.
        resources.getValue(resourceId, typedValue, true)
        // Only color-int values count as colors; any other resolved type becomes a
        // DrawableResourceId.
        return typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT
    }

    /**
     * Attribute 값들에서 ResourceId를 추출합니다.
     *
     * @param context Context
     * @param attributeSet 추출할 Attribute Set
     * @param attributeIds 추출할 Attribute ID들
     *
     * @return 추출된 ResourceId들
     */
    @JvmStatic
    fun getResourceIds(
        context: Context,
        attributeSet: AttributeSet,
        @AttrRes vararg attributeIds: Int
    ): ResourceIds {
        // The TypedArray is indexed by position in attributeIds, which mapIndexedNotNull relies
        // on.
        val attributes = context.obtainStyledAttributes(attributeSet, attributeIds)
        val resources = context.resources

        // Attributes without a resource are dropped, so the map can be smaller than attributeIds.
        // A duplicate ID keeps its last entry.
        val resourceIds =
            attributeIds.asSequence()
                .mapIndexedNotNull { index, attributeId ->
                    getResourceId(
                        attributes,
                        resources,
                        index
                    )?.let { resourceId ->
                        attributeId to resourceId
                    }
                }
                .toMap()
        // Recycled only after toMap has consumed the lazy sequence, because the mapping reads from
        // attributes.
        attributes.recycle()
        return ResourceIds(resourceIds)
    }

    /**
     * Resource ID를 추출합니다.
     */
    private fun getResourceId(attributes: TypedArray, resources: Resources, index: Int): ResourceId? {
        // -1 means the attribute is missing or is not a resource reference.
        val resourceId = attributes.getResourceId(index, DEFAULT_RESOURCE_ID)
        if (resourceId == DEFAULT_RESOURCE_ID) {
            return null
        }
        return if (isColorResId(resourceId, resources)) {
            ColorResourceId(resourceId)
        } else {
            DrawableResourceId(resourceId)
        }
    }
}
