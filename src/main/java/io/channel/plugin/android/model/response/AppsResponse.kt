/*
 * Holds apps and commands together; it defines no update, so no store is written.
 */
package io.channel.plugin.android.model.response

import io.channel.plugin.android.model.api.App
import io.channel.plugin.android.model.api.Command

data class AppsResponse(
    val apps: List<App>,
    val commands: List<Command>
)
