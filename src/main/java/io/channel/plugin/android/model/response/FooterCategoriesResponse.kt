/*
 * Carries footer categories keyed by string; update hands the whole map to the shared footer
 * category store through set.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.store.FooterCategoryStore

data class FooterCategoriesResponse(
    val footerCategories: Map<String, FooterCategory>
): BaseRepo() {
    override fun update() {
        FooterCategoryStore.get().footerCategoryMap.set(footerCategories)
    }
}
