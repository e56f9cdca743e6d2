/*
 * Wraps each endpoint of the front REST service in an ApiCall, which holds the Rx source without
 * starting it. A caller chains onError, onComplete and cancelBy, and then starts the call. call()
 * and callWithoutResult() return a Binder for an owner to keep, and run() hands the outcome to a
 * RestSubscriber. Every start goes through subscribe, where the request runs on the I/O scheduler
 * and results come back on the main thread. Failures are turned into RetrofitException before any
 * callback sees them, and the complete callback follows either outcome.
 */
package com.dordavel.channel.plugin.android.global

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.model.repo.BootRepo
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
import com.dordavel.channel.plugin.android.network.RestSubscriber
import com.dordavel.channel.plugin.android.network.RetrofitException
import io.channel.plugin.android.network.ApiService
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The messenger's REST calls as Rx calls: each runs on an I/O thread once called, and answers on
 * the main thread.
 */
object Api {
    @JvmStatic
    fun boot(pluginKey: String, memberId: String?): ApiCall<BootRepo> =
        ApiCall(ApiService.rxFrontApi.boot(BootRepo.Request(pluginKey, memberId)))

    @JvmStatic
    fun getUserChats(sortOrder: String, since: String?, limit: Int): ApiCall<UserChatsRepo> =
        ApiCall(ApiService.rxFrontApi.getUserChats(sortOrder, since, limit))

    @JvmStatic
    fun leaveUserChat(chatId: String): ApiCall<Unit> = ApiCall(ApiService.rxFrontApi.leaveUserChat(chatId))

    @JvmStatic
    fun readAll(): ApiCall<Unit> = ApiCall(ApiService.rxFrontApi.readAll())

    @JvmStatic
    fun getManagers(ids: List<String>): ApiCall<ManagersRepo> = ApiCall(ApiService.rxFrontApi.getManagers(ids))

    @JvmStatic
    internal fun getLounge() = ApiCall(ApiService.rxFrontApi.getLounge())

    @JvmStatic
    fun getLoungeMedia(channelId: String) = ApiCall(ApiService.rxFrontApi.getLoungeMedia(channelId))

    @JvmStatic
    fun getMe() = ApiCall(ApiService.rxFrontApi.getMe())

    @JvmStatic
    fun updateUser(fields: Map<String, Any>) = ApiCall(ApiService.rxFrontApi.updateUser(fields))

    @JvmStatic
    fun clickMarketing(chatId: String, type: String, id: String, url: String?): ApiCall<Unit> =
        ApiCall(ApiService.rxFrontApi.clickMarketing(chatId, type, id, url))

    @JvmStatic
    fun viewMarketing(chatId: String, type: String, id: String): ApiCall<Unit> =
        ApiCall(ApiService.rxFrontApi.viewMarketing(chatId, type, id))

    @JvmStatic
    fun getMessages(chatId: String) = ApiCall(ApiService.rxFrontApi.getMessages(chatId))

    @JvmStatic
    fun createUserChat(workflowId: String? = null) = ApiCall(ApiService.rxFrontApi.createUserChat(workflowId))

    @JvmStatic
    fun sendMessage(chatId: String, body: Map<String, Any>) = ApiCall(ApiService.rxFrontApi.sendMessage(chatId, body))

    @JvmStatic
    fun sendFile(chatId: String, body: Map<String, Any>) = ApiCall(ApiService.rxFrontApi.sendFile(chatId, body))

    @JvmStatic
    fun getApps() = ApiCall(ApiService.rxFrontApi.getApps())

    @JvmStatic
    fun cancelAlf(chatId: String): ApiCall<Unit> = ApiCall(ApiService.rxFrontApi.cancelAlf(chatId))
}

/**
 * One REST call, set up with its callbacks and then started by call(), callWithoutResult() or
 * run(). onComplete runs once the call has ended, after success or error.
 */
class ApiCall<T> internal constructor(private val source: Observable<T>) {
    /**
     * Read only when an error arrives, so it may be set even after call(). With none set, call()
     * drops the error, but onComplete still runs.
     */
    private var errorCallback: ((RetrofitException) -> Unit)? = null
    private var completeCallback: (() -> Unit)? = null
    /**
     * Read when subscribe builds the chain, so cancelBy must come before call() or run() to take
     * effect.
     */
    private var cancelAction: ActionType? = null

    fun onError(callback: (RetrofitException) -> Unit) = apply { errorCallback = callback }

    fun onComplete(callback: () -> Unit) = apply { completeCallback = callback }

    /** Ends the call when [action] is invoked: no result or error follows. */
    fun cancelBy(action: ActionType) = apply { cancelAction = action }

    fun call(): Binder = call {}

    /**
     * Starts the request at once; the returned Binder lets an owner end it through unbind.
     */
    fun call(onSuccess: (T) -> Unit): Binder {
        val subscription = subscribe(onSuccess) { errorCallback?.invoke(it) }
        return object : Binder() {
            /**
             * False once Rx has unsubscribed, which happens after completion or error as well as
             * after unbind, so a finished request reads as not running.
             */
            override val running: Boolean
                get() = !subscription.isUnsubscribed

            override fun unbind() = subscription.unsubscribe()
        }
    }

    fun callWithoutResult(onSuccess: () -> Unit): Binder = call { onSuccess() }

    /**
     * Returns a bare Subscription bound to no owner. The subscriber takes the errors, so a
     * callback set by onError is not used here, while onComplete still runs.
     */
    fun run(subscriber: RestSubscriber<T>): Subscription =
        subscribe({ subscriber.onSuccess(it) }) { subscriber.onError(it) }

    private fun subscribe(onSuccess: (T) -> Unit, onError: (RetrofitException) -> Unit): Subscription {
        // subscribeOn puts the request on the I/O pool, and observeOn moves every callback to the
        // main thread, where views may be touched.
        var observable = source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // takeUntil completes the stream rather than failing it, so completeCallback still runs on
        // cancel. Example: after cancelBy(MESSENGER_CLOSED), an Action.invoke(MESSENGER_CLOSED)
        // before the answer gives no onSuccess, no onError and one onComplete.
        cancelAction?.let { observable = observable.takeUntil(Action.observe(it)) }
        // On failure the error callback runs before completeCallback; on success onSuccess takes
        // the value and completeCallback follows on completion.
        return observable.subscribe(
            { onSuccess(it) },
            { onError(RetrofitException.from(it)); completeCallback?.invoke() },
            { completeCallback?.invoke() },
        )
    }
}
