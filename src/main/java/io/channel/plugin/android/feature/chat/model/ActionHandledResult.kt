package io.channel.plugin.android.feature.chat.model

/** What handling a command, web, WAM or app-widget action came to. */
sealed class ActionHandledResult {
    sealed class Success : ActionHandledResult() {
        data class Web(val url: String) : Success()
        data class Wam(val appId: String, val requestId: String, val wamDataRequestBody: WamDataRequestBody) : Success()
    }

    sealed class Fail : ActionHandledResult() {
        data class Error(val type: ActionHandlerErrorType) : Fail()
    }

    data class Close(val wamId: String?) : ActionHandledResult()
}
