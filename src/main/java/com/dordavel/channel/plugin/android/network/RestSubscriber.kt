package com.dordavel.channel.plugin.android.network

/**
 * Takes the outcome of one REST call on the main thread: its result, or the failure.
 */
abstract class RestSubscriber<T> {
    abstract fun onError(error: RetrofitException)

    abstract fun onSuccess(result: T)
}
