package io.channel.plugin.android.view.loadingbox.model

import java.io.Serializable

/** What a loading box shows: the content with its value, the progress view, or the error view. */
sealed interface LoadState<out T>

data class IdleState<T>(val value: T) : LoadState<T>

object LoadingState : LoadState<Nothing>

data class ErrorState(val throwable: Throwable) : LoadState<Nothing>, Serializable
