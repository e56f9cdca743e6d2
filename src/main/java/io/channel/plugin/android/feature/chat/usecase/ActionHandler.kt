/*
 * Turns chat actions (command calls, app widget triggers, medium links and events sent back by a
 * Wam) into results published on one shared flow that callers collect. Commands are resolved
 * through the app store API, following chained commands until a Wam or Web action comes back. A
 * Web action becomes a URL result. A Wam action first gets an auth token, which is reused,
 * refreshed or newly created, and then bundles that token with request data. Most entry points
 * catch failures other than cancellation and emit a failure result instead of throwing. Token
 * state lives in AuthTokenStore and is shared with events that push new tokens.
 */
package io.channel.plugin.android.feature.chat.usecase

import io.channel.plugin.android.feature.chat.model.ActionHandledResult
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType
import io.channel.plugin.android.feature.chat.model.CommandActionResult
import io.channel.plugin.android.feature.chat.model.WamDataRequestBody
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.event.Trigger
import io.channel.plugin.android.model.request_body.CallCommandRequestBody
import io.channel.plugin.android.model.request_body.CreateAuthTokenRequestBody
import io.channel.plugin.android.model.request_body.RefreshAuthTokenRequestBody
import io.channel.plugin.android.model.web_view.WamEvent
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.store.AuthTokenStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.store.model.AuthTokenEntity
import io.channel.plugin.android.util.AppearanceProvider
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The only state held here is the result flow; the appearance provider is read each time Wam agent
 * args are built.
 */
internal class ActionHandler(
    private val appearanceProvider: AppearanceProvider
) {

    /**
     * Built with default settings, so there is no replay and no extra buffer: emit suspends until
     * current subscribers take the value, and a value emitted while nobody collects is lost.
     */
    private val _actionHandledSharedFlow = MutableSharedFlow<ActionHandledResult>()
    val actionHandledSharedFlow: SharedFlow<ActionHandledResult> = _actionHandledSharedFlow.asSharedFlow()

    /**
     * Exchanges the current front JWT for a new token pair, sending an empty string when no JWT is
     * set. The result is persisted before it is returned.
     */
    private suspend fun createAuthToken(
        pluginId: String,
        appId: String
    ): AuthToken {
        val authToken = ApiService.appStoreApi.createAuthToken(
            pluginId = pluginId,
            appId = appId,
            body = CreateAuthTokenRequestBody(ChannelFrontJWT.getJwt().orEmpty())
        )

        // Persisting here lets later calls to getOrCreateAuthToken reuse the token without another
        // network call.
        AuthTokenStore.get().authTokens.upsert(
            AuthTokenEntity.of(
                authToken = authToken,
                appId = appId
            )
        )

        return authToken
    }

    /**
     * Wraps the error type in a Fail result so every error reaches collectors through the same
     * flow as successes.
     */
    private suspend fun emitError(type: ActionHandlerErrorType) {
        _actionHandledSharedFlow.emit(ActionHandledResult.Fail.Error(type))
    }

    /**
     * Looks up the stored token by a composite key. For example, plugin "p1", member "m1" and app
     * "a1" give "p1-m1-a1". It then picks the cheapest valid path: reuse, refresh, or create.
     */
    private suspend fun getOrCreateAuthToken(
        pluginId: String,
        memberId: String,
        appId: String
    ): AuthToken {
        val authTokens = AuthTokenStore.get().authTokens
        val authTokenEntity = authTokens.get(
            "$pluginId-$memberId-$appId"
        )
        return when {
            // A stored token whose access token has not expired is returned as is, with no network
            // call.
            authTokenEntity != null && !authTokenEntity.isAccessTokenExpired() -> {
                AuthToken.fromEntity(authTokenEntity)
            }
            // The access token has expired but the refresh token is still valid, so only a refresh
            // request is needed.
            authTokenEntity != null && !authTokenEntity.isRefreshTokenExpired() -> {
                refreshToken(authTokenEntity.refreshToken, appId)
            }
            else -> {
                // Both tokens have expired, or nothing is stored: any stale entry is removed
                // before a fresh token is created and stored.
                if (authTokenEntity != null) authTokens.remove(authTokenEntity)
                createAuthToken(pluginId, appId)
            }
        }
    }

    /**
     * Trades the refresh token for a new pair and stores it under the same appId, replacing what
     * getOrCreateAuthToken found.
     */
    private suspend fun refreshToken(
        refreshToken: String,
        appId: String
    ): AuthToken {
        val authToken = ApiService.appStoreApi.refreshAuthToken(
            RefreshAuthTokenRequestBody(refreshToken = refreshToken)
        )

        AuthTokenStore.get().authTokens.upsert(
            AuthTokenEntity.of(
                authToken = authToken,
                appId = appId
            )
        )

        return authToken
    }

    /**
     * Follows the chain of commands and returns the first Wam or Web action. Any API failure
     * propagates to the caller.
     */
    private suspend fun resolveCommandAction(
        pluginId: String,
        memberId: String,
        inputValue: String?,
        appId: String,
        name: String,
        trigger: Trigger,
        params: Map<String, Any> = emptyMap()
    ): CommandActionResult {
        // Mutable copies let each loop pass call whichever command the previous response pointed
        // to.
        var currentAppId = appId
        var currentName = name
        var currentParams = params

        // A command may resolve to another command; follow it until a Wam or Web action comes back
        while (true) {
            // Rebuilt on every pass with the same user input tagged "userChat". The language falls
            // back to "en" when there is no user or the user has no language set.
            val input = if (inputValue != null) CallCommandRequestBody.Input(inputValue, "userChat") else null
            val language = UserStore.get().user.get()?.language ?: "en"
            val action = ApiService.appStoreApi.awaitCallCommand(
                pluginId,
                currentAppId,
                currentName,
                CallCommandRequestBody(
                    input = input,
                    params = currentParams,
                    trigger = trigger,
                    language = language
                )
            )
            // The loop runs for as long as the server keeps answering with commands; a null params
            // map in a chained command becomes an empty map.
            when (action) {
                is Action.Command -> {
                    currentAppId = action.attributes.appId
                    currentName = action.attributes.name
                    currentParams = action.attributes.params.orEmpty()
                }
                is Action.Wam -> return CommandActionResult.Wam(action)
                is Action.Web -> return CommandActionResult.Web(action)
            }
        }
    }

    /**
     * Treats the link response as a Web action. Failures are reported as Unknown, without the
     * cause.
     */
    suspend fun callMediumLink(pluginId: String, mediumId: String) {
        // Cancellation is rethrown; any other failure is reported as an error
        val result = try {
            Result.success(
                ApiService.appStoreApi.callMediumLink(
                    pluginId = pluginId,
                    mediumId = mediumId
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        result.fold(
            onSuccess = { action ->
                handleWebAction(action)
            },
            onFailure = {
                emitError(ActionHandlerErrorType.Unknown)
            }
        )
    }

    suspend fun handleCommandAction(
        pluginId: String,
        memberId: String,
        inputValue: String?,
        appId: String,
        name: String,
        trigger: Trigger,
        params: Map<String, Any>
    ) {
        val commandActionResult = try {
            Result.success(
                resolveCommandAction(
                    pluginId = pluginId,
                    memberId = memberId,
                    inputValue = inputValue,
                    appId = appId,
                    name = name,
                    trigger = trigger,
                    params = params
                )
            )
        } catch (e: CancellationException) {
            // Letting cancellation escape stops the cancelled coroutine from going on to emit a
            // spurious error result.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A Web result goes straight out as a URL. A Wam result goes through the token step with
        // the original input.
        commandActionResult.fold(
            onSuccess = { result ->
                when (result) {
                    is CommandActionResult.Web -> handleWebAction(result.webAction)
                    is CommandActionResult.Wam -> handleWamAction(
                        pluginId = pluginId,
                        memberId = memberId,
                        inputValue = inputValue,
                        wamAction = result.wamAction
                    )
                }
            },
            onFailure = {
                emitError(ActionHandlerErrorType.Exception(it))
            }
        )
    }

    /**
     * Resolves a token for the Wam's app and then emits a Success.Wam result. A token or build
     * failure becomes an Exception error that carries the cause.
     */
    suspend fun handleWamAction(
        pluginId: String,
        memberId: String,
        inputValue: String?,
        wamAction: Action.Wam
    ) {
        val wamResult = try {
            Result.success(
                getOrCreateAuthToken(
                    pluginId = pluginId,
                    memberId = memberId,
                    appId = wamAction.attributes.appId
                ).let { authToken ->
                    val requestId = UUID.randomUUID().toString()
                    // The same random requestId appears both in the agent args and in the emitted
                    // result.
                    val agentArgs = WamDataRequestBody.AgentArgs(
                        requestId = requestId,
                        language = SettingsStore.get().language.get().toString(),
                        appearance = appearanceProvider.appearance
                    )
                    // Both tokens go to the Wam. The trigger is fixed at "userChat" even when this
                    // is reached from triggerAppWidget or a Wam event.
                    val primitive = WamDataRequestBody.Primitive(
                        name = wamAction.attributes.name,
                        pluginId = pluginId,
                        appId = wamAction.attributes.appId,
                        accessToken = authToken.accessToken,
                        refreshToken = authToken.refreshToken,
                        trigger = "userChat",
                        input = inputValue
                    )
                    ActionHandledResult.Success.Wam(
                        appId = wamAction.attributes.appId,
                        requestId = requestId,
                        wamDataRequestBody = WamDataRequestBody(
                            wamArgs = wamAction.attributes.wamArgs,
                            agentArgs = agentArgs,
                            primitive = primitive
                        )
                    )
                }
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // The emit happens after the try block, so only failures in getting the token or building
        // the request produce an error result.
        wamResult.fold(
            onSuccess = { result ->
                _actionHandledSharedFlow.emit(result)
            },
            onFailure = {
                emitError(ActionHandlerErrorType.Exception(it))
            }
        )
    }

    /**
     * The appId parameter is used only to key tokens from AuthTokenUpdated. Command and Close
     * events use the appId carried in the event itself.
     */
    suspend fun handleWamEvent(
        pluginId: String,
        memberId: String,
        inputValue: String?,
        appId: String,
        wamEvent: WamEvent
    ) {
        when (wamEvent) {
            is WamEvent.Command -> {
                // A command raised from inside a Wam runs with Trigger.Wam rather than the user
                // chat trigger.
                handleCommandAction(
                    pluginId = pluginId,
                    memberId = memberId,
                    inputValue = inputValue,
                    appId = wamEvent.attributes.appId,
                    name = wamEvent.attributes.name,
                    trigger = Trigger.Wam,
                    params = wamEvent.attributes.params.orEmpty()
                )
            }
            is WamEvent.AuthTokenUpdated -> {
                // Stores the tokens the Wam pushed under this plugin, member and app, so the next
                // getOrCreateAuthToken can reuse them. Unlike the other paths, a store failure
                // here is not caught.
                AuthTokenStore.get().authTokens.upsert(
                    AuthTokenEntity(
                        pluginId = pluginId,
                        memberId = memberId,
                        appId = appId,
                        accessToken = wamEvent.attributes.accessToken,
                        accessTokenExpiresAt = wamEvent.attributes.expiresAt,
                        refreshToken = wamEvent.attributes.refreshToken,
                        refreshTokenExpiresAt = wamEvent.attributes.refreshTokenExpiresAt
                    )
                )
            }
            is WamEvent.Close -> {
                // Close is emitted before any follow-up command runs, so collectors see the Wam
                // closed before that command's result arrives.
                _actionHandledSharedFlow.emit(ActionHandledResult.Close(wamEvent.wamId))
                wamEvent.attributes.wamEvent?.let { command ->
                    handleCommandAction(
                        pluginId = pluginId,
                        memberId = memberId,
                        inputValue = inputValue,
                        appId = command.attributes.appId,
                        name = command.attributes.name,
                        trigger = Trigger.Wam,
                        params = command.attributes.params.orEmpty()
                    )
                }
            }
        }
    }

    /**
     * Only emits the URL; there is no error handling, so a failure here reaches the caller.
     */
    suspend fun handleWebAction(webAction: Action.Web) {
        _actionHandledSharedFlow.emit(
            ActionHandledResult.Success.Web(
                url = webAction.attributes.url
            )
        )
    }

    /**
     * Only a Wam action is supported for app widgets, and it runs with no input value. Request
     * failures are reported as Unknown.
     */
    suspend fun triggerAppWidget(pluginId: String, memberId: String, appWidgetId: String) {
        val triggerResult = try {
            Result.success(
                ApiService.appStoreApi.awaitTriggerAppWidget(
                    pluginId = pluginId,
                    appWidgetId = appWidgetId
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        triggerResult.fold(
            onSuccess = { action ->
                when (action) {
                    is Action.Command,
                    is Action.Web -> {
                        // A Command or Web answer cannot be handled from a widget, so it is
                        // reported as a version mismatch rather than followed.
                        emitError(ActionHandlerErrorType.NotSupportedVersion)
                    }
                    is Action.Wam -> {
                        handleWamAction(
                            pluginId = pluginId,
                            memberId = memberId,
                            inputValue = null,
                            wamAction = action
                        )
                    }
                }
            },
            onFailure = {
                emitError(ActionHandlerErrorType.Unknown)
            }
        )
    }
}
