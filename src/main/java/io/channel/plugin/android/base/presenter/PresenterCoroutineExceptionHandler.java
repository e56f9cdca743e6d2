/*
 * A coroutine exception handler that only logs: the exception's message goes out as an error and
 * its full stack trace as info. It neither rethrows nor cancels.
 */
package io.channel.plugin.android.base.presenter;

import kotlin.coroutines.CoroutineContext;

import com.dordavel.channel.plugin.android.util.Logger;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PresenterCoroutineExceptionHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public PresenterCoroutineExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // getMessage may be null, and the stack trace line still carries the full details.
        Logger.e(exception.getMessage());
        Logger.i(kotlin.ExceptionsKt.stackTraceToString(exception));
    }
}
