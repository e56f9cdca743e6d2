package io.channel.plugin.android.feature.chat.model

import io.channel.plugin.android.model.api.Action

/** Where a chain of commands ended: a WAM to open or a web page. */
sealed class CommandActionResult {
    data class Wam(val wamAction: Action.Wam) : CommandActionResult()
    data class Web(val webAction: Action.Web) : CommandActionResult()
}
