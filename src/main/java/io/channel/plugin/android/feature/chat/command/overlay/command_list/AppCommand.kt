/*
 * Holds a Command together with an App as one value, with equality over both.
 */
package io.channel.plugin.android.feature.chat.command.overlay.command_list

import io.channel.plugin.android.model.api.App
import io.channel.plugin.android.model.api.Command

data class AppCommand(
    val app: App,
    val command: Command
)
