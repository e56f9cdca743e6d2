/*
 * Connects coroutines to Result and RxJava 1. The Result helpers capture failures but rethrow
 * CancellationException, so coroutine cancellation still spreads. The two converters launch the
 * suspend block in the given scope once per subscription and emit its value or its error.
 */
package io.channel.plugin.android.extension

import rx.Emitter
import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.subscriptions.Subscriptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Cancellation is rethrown instead of being passed to [action].
fun <T> Result<T>.onSuspendFailure(action: (exception: Throwable) -> Unit): Result<T> =
    onFailure { if (it is CancellationException) throw it else action(it) }

suspend inline fun <R> runSuspendCatching(function: suspend () -> R): Result<R> {
    return try {
        Result.success(function())
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Result.failure(e)
    }
}

fun <T: Any> suspendToObservable(
        coroutineScope: CoroutineScope,
        backpressureMode: Emitter.BackpressureMode = Emitter.BackpressureMode.BUFFER,
        block: suspend () -> T
): Observable<T> = Observable.create<T>({ emitter ->
    val job = coroutineScope.launch {
        try {
            // One value, then completion. The T: Any bound rules out a null emission.
            emitter.onNext(block())
            emitter.onCompleted()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            emitter.onError(e)
        }
    }
    // Unsubscribing cancels the job. The resulting CancellationException is rethrown rather than
    // emitted.
    emitter.setCancellation { job.cancel() }
}, backpressureMode)

fun <T: Any> suspendToSingle(
        coroutineScope: CoroutineScope,
        block: suspend () -> T
): Single<T> = Single.create { subscriber: SingleSubscriber<in T> ->
    val job = coroutineScope.launch {
        try {
            val result = block()
            // A subscriber that has already unsubscribed gets nothing.
            if (!subscriber.isUnsubscribed) subscriber.onSuccess(result)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            if (!subscriber.isUnsubscribed) subscriber.onError(e)
        }
    }
    subscriber.add(Subscriptions.create { job.cancel() })
}
