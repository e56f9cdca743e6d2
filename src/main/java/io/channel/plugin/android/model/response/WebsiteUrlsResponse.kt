/*
 * Carries website URL patterns as strings and stores them as compiled regexes.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import io.channel.plugin.android.store.DocumentStore

data class WebsiteUrlsResponse(
    val websiteUrls: List<String>
): BaseRepo() {
    override fun update() {
        // toRegex throws on a malformed pattern, so one bad entry means set is never called.
        DocumentStore.get().webSiteUrlRegexes.set(websiteUrls.map { it.toRegex() })
    }
}
