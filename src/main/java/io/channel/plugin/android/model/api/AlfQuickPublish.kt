package io.channel.plugin.android.model.api

import we.c_2

/**
 * Both fields default to null, so either part may be absent.
 */
internal data class AlfQuickPublish(
    @c_2("welcomeMessage")
    val welcomeMessage: NestedMessage? = null,
    @c_2("bot")
    val bot: Bot? = null,
)
