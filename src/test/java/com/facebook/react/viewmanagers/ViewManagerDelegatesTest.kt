/*
 * Checks that generated view manager delegates route each named prop to the matching setter on a
 * manager and convert its value, and that a null value gives that setter a fixed default. Props
 * the delegate does not own go on to the BaseViewManager handling, which acts on the View itself.
 * Each manager records its setter calls in an ordered map, so a test can compare everything that
 * arrived with one assertEquals. A name that neither the delegate nor the base handles leaves no
 * entry.
 */
package com.facebook.react.viewmanagers

import android.view.View
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.LayoutShadowNode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewManagerDelegatesTest {
    /**
     * One Robolectric View is shared by every setProperty call, so base props such as opacity can
     * be read back from it.
     */
    private val view = View(RuntimeEnvironment.getApplication())

    /** Records each setter call as prop name to value. */
    open class Recording : BaseViewManager<View, LayoutShadowNode>() {
        // A linkedMapOf keeps insertion order, and a later call for the same prop overwrites the
        // earlier value.
        val props = linkedMapOf<String, Any?>()
    }

    /**
     * Only the two Markdown props are recorded here; any other prop must reach the base manager
     * for the test to observe it.
     */
    class Markdown : Recording(), MarkdownTextInputDecoratorViewManagerInterface<View> {
        override fun setMarkdownStyle(view: View, value: ReadableMap?) { props["markdownStyle"] = value }
        override fun setParserId(view: View, value: Int) { props["parserId"] = value }
    }

    /**
     * One recorder per TrueSheet setter, so every routed prop shows up under its own name.
     */
    class Sheet : Recording(), TrueSheetViewManagerInterface<View> {
        override fun setDismissible(view: View, value: Boolean) { props["dismissible"] = value }
        override fun setDimmed(view: View, value: Boolean) { props["dimmed"] = value }
        override fun setEdgeToEdgeFullScreen(view: View, value: Boolean) { props["edgeToEdgeFullScreen"] = value }
        override fun setMaxHeight(view: View, value: Double) { props["maxHeight"] = value }
        override fun setBlurTint(view: View, value: String?) { props["blurTint"] = value }
        override fun setInitialDetentAnimated(view: View, value: Boolean) { props["initialDetentAnimated"] = value }
        override fun setDraggable(view: View, value: Boolean) { props["draggable"] = value }
        override fun setScrollable(view: View, value: Boolean) { props["scrollable"] = value }
        override fun setKeyboardMode(view: View, value: String?) { props["keyboardMode"] = value }
        override fun setGrabber(view: View, value: Boolean) { props["grabber"] = value }
        override fun setCornerRadius(view: View, value: Double) { props["cornerRadius"] = value }
        override fun setBlurOptions(view: View, value: ReadableMap?) { props["blurOptions"] = value }
        override fun setDimmedDetentIndex(view: View, value: Int) { props["dimmedDetentIndex"] = value }
        override fun setPageSizing(view: View, value: Boolean) { props["pageSizing"] = value }
        override fun setBackgroundColor(view: View, value: Int?) { props["backgroundColor"] = value }
        override fun setDetents(view: View, value: ReadableArray?) { props["detents"] = value }
        override fun setGrabberOptions(view: View, value: ReadableMap?) { props["grabberOptions"] = value }
        override fun setInitialDetentIndex(view: View, value: Int) { props["initialDetentIndex"] = value }
        override fun setInsetAdjustment(view: View, value: String?) { props["insetAdjustment"] = value }
    }

    @Test
    fun markdownDelegateRoutesItsPropsAndLeavesTheRestToTheBase() {
        val manager = Markdown()
        val delegate = MarkdownTextInputDecoratorViewManagerDelegate(manager)
        val style = JavaOnlyMap()
        delegate.setProperty(view, "markdownStyle", style)
        // Numbers arrive as Double. The assertion below expects 3, so the delegate truncates 3.7
        // to an Int rather than rounding it.
        delegate.setProperty(view, "parserId", 3.7)
        delegate.setProperty(view, "opacity", 0.25)
        assertEquals(mapOf("markdownStyle" to style, "parserId" to 3), manager.props)
        // The opacity prop does not appear in the recorded map; it reaches the view's alpha
        // through the base manager, as a Float.
        assertEquals(0.25f, view.alpha)
        // A null Int prop gives the setter 0, replacing the earlier 3.
        delegate.setProperty(view, "parserId", null)
        assertEquals(0, manager.props["parserId"])
    }

    @Test
    fun trueSheetDelegateRoutesValuesAndGivesDefaultsForNull() {
        val manager = Sheet()
        val delegate = TrueSheetViewManagerDelegate(manager)
        val detents = JavaOnlyArray()
        // The color arrives as a Double and must come out as the Int -13395865. The unknownProp
        // entry must leave nothing in the map.
        val props = mapOf("maxHeight" to 480.0, "detents" to detents, "backgroundColor" to -13395865.0, "initialDetentIndex" to 1.0, "unknownProp" to 1.0)
        props.forEach { (name, value) -> delegate.setProperty(view, name, value) }
        // Each of these props is sent as null, so the map afterwards holds each prop's default.
        listOf("dismissible", "scrollable", "cornerRadius", "blurTint", "dimmedDetentIndex", "keyboardMode").forEach { delegate.setProperty(view, it, null) }
        // The defaults differ per prop: true, false, -1.0, an empty string, 0, or null for
        // keyboardMode. The entries stay in the order the calls were made.
        assertEquals(
            mapOf("maxHeight" to 480.0, "detents" to detents, "backgroundColor" to -13395865, "initialDetentIndex" to 1,
                "dismissible" to true, "scrollable" to false, "cornerRadius" to -1.0, "blurTint" to "", "dimmedDetentIndex" to 0, "keyboardMode" to null),
            manager.props
        )
        // The null default for initialDetentIndex is -1, not 0 as for dimmedDetentIndex.
        delegate.setProperty(view, "initialDetentIndex", null)
        assertEquals(-1, manager.props["initialDetentIndex"])
    }
}
