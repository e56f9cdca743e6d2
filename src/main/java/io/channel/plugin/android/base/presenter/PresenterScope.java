/*
 * Coroutine scope for presenters that runs on the main dispatcher's immediate variant, under a
 * supervisor job. It attaches the logging exception handler.
 */
package io.channel.plugin.android.base.presenter;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class PresenterScope implements CoroutineScope {
    private final CoroutineScope scope;

    {
        // SupervisorJob keeps one failed child from cancelling its siblings. The immediate
        // dispatcher runs work at once when the caller is already on the main thread.
        CoroutineScope baseScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
        scope = CoroutineScopeKt.plus(baseScope, new PresenterCoroutineExceptionHandler(CoroutineExceptionHandler.Key));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
