package com.facebook.react.viewmanagers

import android.view.View
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.LayoutShadowNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewManagerDelegatesTest {
    private val view = View(RuntimeEnvironment.getApplication())

    /** Records each setter call as prop name to value. */
    open class Recording : BaseViewManager<View, LayoutShadowNode>() {
        val props = linkedMapOf<String, Any?>()
    }

    class Markdown : Recording(), MarkdownTextInputDecoratorViewManagerInterface<View> {
        override fun setMarkdownStyle(view: View, value: ReadableMap?) { props["markdownStyle"] = value }
        override fun setParserId(view: View, value: Int) { props["parserId"] = value }
    }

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
        delegate.setProperty(view, "parserId", 3.7)
        assertSame(style, manager.props["markdownStyle"])
        assertEquals(3, manager.props["parserId"])
        delegate.setProperty(view, "parserId", null)
        assertEquals(0, manager.props["parserId"])

        delegate.setProperty(view, "opacity", 0.25)
        assertEquals(0.25f, view.alpha)
        assertEquals(setOf("markdownStyle", "parserId"), manager.props.keys)
    }

    @Test
    fun trueSheetDelegateRoutesValuesAndGivesDefaultsForNull() {
        val manager = Sheet()
        val delegate = TrueSheetViewManagerDelegate(manager)
        val detents = JavaOnlyArray()
        delegate.setProperty(view, "dismissible", false)
        delegate.setProperty(view, "maxHeight", 480.0)
        delegate.setProperty(view, "detents", detents)
        delegate.setProperty(view, "backgroundColor", 0xff336699.toInt().toDouble())
        delegate.setProperty(view, "initialDetentIndex", 1.0)
        assertEquals(false, manager.props["dismissible"])
        assertEquals(480.0, manager.props["maxHeight"])
        assertSame(detents, manager.props["detents"])
        assertEquals(0xff336699.toInt(), manager.props["backgroundColor"])
        assertEquals(1, manager.props["initialDetentIndex"])

        for (name in listOf("dismissible", "scrollable", "cornerRadius", "blurTint", "initialDetentIndex", "dimmedDetentIndex", "backgroundColor", "keyboardMode")) {
            delegate.setProperty(view, name, null)
        }
        assertEquals(true, manager.props["dismissible"])
        assertEquals(false, manager.props["scrollable"])
        assertEquals(-1.0, manager.props["cornerRadius"])
        assertEquals("", manager.props["blurTint"])
        assertEquals(-1, manager.props["initialDetentIndex"])
        assertEquals(0, manager.props["dimmedDetentIndex"])
        assertEquals(null, manager.props["backgroundColor"])
        assertEquals(null, manager.props["keyboardMode"])

        delegate.setProperty(view, "unknownProp", 1.0)
        assertEquals(10, manager.props.size)
    }
}
