/*
 * Checks small app.screen pieces one at a time under Robolectric. The tests cover what
 * ActivityMatcher accepts and how it compares, how a Bundle becomes a prefixed argument map, that
 * the no-op pieces do nothing, and how ViewReference holds and compares its view. Each test builds
 * its own objects.
 */
package app.screen

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.sdk.SdkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ScreenPiecesTest {
    @Test
    fun activityMatcherAcceptsEveryActivityAndGivesNoNameOfItsOwn() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val matcher: Matcher = ActivityMatcher()
        assertTrue(matcher.accept(activity))
        assertNull(matcher.describe(activity))
    }

    @Test
    fun activityMatcherRejectsOtherTargetsAndEqualsOnlyItsOwnClass() {
        try {
            // A non-Activity target makes accept throw ClassCastException; reaching the next line
            // means it did not, and the test fails.
            ActivityMatcher().accept("not an activity")
            throw AssertionError("expected ClassCastException")
        } catch (expected: ClassCastException) {
        }
        // Two plain instances are equal, but an anonymous subclass is not, so equality also checks
        // the exact class.
        assertEquals(ActivityMatcher(), ActivityMatcher())
        assertNotEquals(ActivityMatcher(), object : ActivityMatcher() {})
    }

    @Test
    fun viewArgumentsPrefixEachKeyAndNullGivesAnEmptyMap() {
        val bundle = Bundle().apply {
            putString("id", "42")
            putInt("page", 3)
        }
        // Each key gets the view.arguments. prefix and each value keeps its type, so 3 stays an
        // Int.
        assertEquals(mapOf("view.arguments.id" to "42", "view.arguments.page" to 3), ViewArguments.toArgumentMap(bundle))
        assertEquals(emptyMap<String, Any?>(), ViewArguments.toArgumentMap(null))
    }

    @Test
    fun noOpPiecesDoNothingAndFindNoView() {
        val context = RuntimeEnvironment.getApplication()
        val core = object : SdkCore {}
        val view = View(context)
        NoOpInitializer().run { initialize(context); attach(core, context) }
        NoOpLifecycleHook().run { initialize(context); attach(core, context) }
        NoOpFeature().run {
            initialize(context)
            attach(core, context)
            // Both lookups give null for the point (1, 2).
            assertNull(findStart(view, 1f, 2f))
            assertNull(findEnd(view, 1f, 2f))
        }
    }

    @Test
    fun viewReferenceHoldsItsViewWeaklyAndComparesReferents() {
        var view: Any? = Any()
        // Only the local var holds the object strongly, so clearing it lets the referent be
        // collected.
        val reference = ViewReference(WeakReference(view))
        // Two ViewReferences over different WeakReference objects to one view are equal, so
        // equality compares referents.
        assertEquals(ViewReference(WeakReference(view)), reference)
        view = null
        // Up to 50 rounds of GC and a 10 ms sleep, about half a second, until the referent is
        // collected.
        for (i in 0 until 50) {
            if (reference.getViewRef().get() == null) break
            System.gc()
            Thread.sleep(10)
        }
        assertNull(reference.getViewRef().get())
        // Once the referent is gone, the reference equals a ViewReference made with no arguments.
        assertEquals(ViewReference(), reference)
    }
}
