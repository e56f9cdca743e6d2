package io.channel.plugin.android.feature.chat.model

import io.channel.plugin.android.model.text.TextSpec

sealed class ActionHandlerErrorType {
    object Unknown : ActionHandlerErrorType()
    object NotSupportedVersion : ActionHandlerErrorType()
    data class Exception(val throwable: Throwable) : ActionHandlerErrorType()
}

/** The toast text of an error; an unknown error or exception has none of its own. */
internal fun ActionHandlerErrorType.toTextSpec(): TextSpec = when (this) {
    ActionHandlerErrorType.NotSupportedVersion -> TextSpec.Translate("ch.app_widget.not_supported_version")
    else -> TextSpec.Plain(null)
}
