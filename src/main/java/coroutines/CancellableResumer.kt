/*
 * Resumes a waiting continuation once a scoped child coroutine finishes: both completion hooks
 * turn the final state into a Result and hand it to that continuation, whose frame also serves as
 * the caller frame in stack traces.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.recoverResult

open class CancellableResumer(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<Any?>,
) : AbstractCoroutine<Any?>(context, true, true), CoroutineStackFrame {

    override fun afterCompletion(state: Any?) {
        // Resumes through the intercepted continuation, so the caller is dispatched on its own
        // dispatcher and in a cancellable way.
        continuation.intercepted().resumeCancellableWith(recoverResult(state, continuation))
    }

    override fun afterResume(state: Any?) {
        // Resumes the continuation directly, with no interception.
        continuation.resumeWith(recoverResult(state, continuation))
    }

    final override val isScopedCoroutine: Boolean
        get() = true

    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null
}
