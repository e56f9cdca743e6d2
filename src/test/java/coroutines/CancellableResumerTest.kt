/*
 * Tests CancellableResumer as a scope coroutine that takes a caller continuation. It resumes the
 * caller with the body's result only after the children it launched have finished. A failure in
 * the body or in a child comes back to the caller as an exception.
 */
package coroutines

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine

@OptIn(InternalCoroutinesApi::class)
class CancellableResumerTest {
    /** Runs [block] in a CancellableResumer that resumes the caller, as coroutineScope does. */
    private suspend fun scoped(block: suspend CancellableResumer.() -> Any?): Any? = suspendCoroutine { caller ->
        val resumer = CancellableResumer(caller.context, caller)
        // The resumer is both the receiver and the completion, so launch calls in the block become
        // its children. UNDISPATCHED runs the block at once in the calling thread.
        resumer.start(CoroutineStart.UNDISPATCHED, resumer, block)
    }

    @Test
    fun aBodyWithoutChildrenResumesTheCallerDirectly() {
        var got: Result<Any?>? = null
        val caller = Continuation<Any?>(EmptyCoroutineContext) { got = it }
        val resumer = CancellableResumer(EmptyCoroutineContext, caller)
        // With UNDISPATCHED and no children, got is already set when start returns, so no waiting
        // is needed.
        resumer.start(CoroutineStart.UNDISPATCHED, resumer) { 42 }
        assertEquals(Result.success(42), got)
    }

    @Test
    fun theCallerIsResumedOnlyAfterTheChildrenComplete() = runBlocking {
        var childDone = false
        // The body returns 7 right away, but the child is still delayed for 20 ms.
        val value = scoped {
            launch {
                delay(20)
                childDone = true
            }
            7
        }
        assertEquals(7, value)
        // childDone is true only if the caller was resumed after the child finished.
        assertTrue(childDone)
    }

    @Test
    fun aFailureOfTheBodyOrOfAChildReachesTheCaller() = runBlocking {
        val fromBody = runCatching { scoped { throw IllegalStateException("body") } }
        assertEquals("body", fromBody.exceptionOrNull()?.message)
        // The body itself returns 1 normally, so the exception can only come from the child
        // launched inside it.
        val fromChild = runCatching {
            scoped {
                launch {
                    delay(10)
                    throw IllegalArgumentException("child")
                }
                1
            }
        }
        assertTrue(fromChild.exceptionOrNull() is IllegalArgumentException)
    }
}
