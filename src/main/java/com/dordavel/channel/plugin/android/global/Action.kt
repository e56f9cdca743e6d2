/*
 * Broadcasts messenger-wide ActionType values to everyone observing one type, on the invoking
 * thread.
 */
package com.dordavel.channel.plugin.android.global

import com.dordavel.channel.plugin.android.enumerate.ActionType
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Messenger-wide actions: invoke(type) reaches everything observing that type.
 */
object Action {
    /**
     * Serialized so that invokes from several threads reach observers one at a time.
     */
    private val subject = PublishSubject.create<ActionType>().toSerialized()

    @JvmStatic
    fun invoke(type: ActionType) = subject.onNext(type)

    /**
     * Only actions invoked after subscribing are seen; earlier ones are not replayed.
     */
    @JvmStatic
    fun observe(type: ActionType): Observable<ActionType> = subject.filter { it == type }
}
