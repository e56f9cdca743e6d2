/*
 * Robolectric tests that check four UI rules on the application context with the Theme_Ch theme. A
 * presenter outlives a failed coroutine, and releasing it cancels its other coroutines and unbinds
 * its binders. A CSAT form type is chosen from the input's key and its number of options. A
 * loading box shows only the content, the progress view or the error view, depending on its state.
 * A toggle's listener reports whether each change came from the user.
 */
package io.channel.plugin.android.view

import android.os.Looper
import android.view.View
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.view.toggle.ChToggleView
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup.Type
import io.channel.plugin.android.view.loadingbox.ChLoadingBox
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseUiRulesTest {
    /**
     * The theme is set before any view is built, so the views made in these tests resolve their
     * styled attributes from Theme_Ch.
     */
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(com.dordavel.channel.plugin.android.R.style.Theme_Ch) }

    @Test fun presenterSurvivesAFailedCoroutineAndReleaseEndsItsCoroutinesAndBindings() {
        val presenter = BasePresenter()
        var unbound = false
        // The anonymous Binder records its unbind call, so the test can see that release reaches
        // the presenter's bindings.
        object : Binder() { override fun unbind() { unbound = true } }.bind(presenter)
        val waiting = presenter.launch { awaitCancellation() }
        presenter.launch { error("fails") }
        // idle() runs the work queued on the main looper, so the failing coroutine has thrown
        // before the waiting one is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(waiting.isActive)
        presenter.release()
        assertTrue(waiting.isCancelled)
        assertTrue(unbound)
    }

    @Test fun csatTypeFollowsTheCsatKeyAndTheOptionCountAndUnknownDataSelectsNothing() {
        // Builds a FormInput with the given key and count options numbered 0 to count-1.
        fun type(key: String?, count: Int) = Type.get(FormInput(key, List(count) { it }))
        // Under the CSAT key, 2, 3 and 5 options give CSAT_2, CSAT_3 and CSAT_5. Four options,
        // another key or a null option list gives null.
        assertEquals(listOf(Type.CSAT_2, Type.CSAT_3, Type.CSAT_5), listOf(2, 3, 5).map { type("userChat.profile.csat", it) })
        assertNull(type("userChat.profile.csat", 4))
        assertNull(type("user.profile.name", 3))
        assertNull(Type.get(FormInput("userChat.profile.csat", null)))
        val group = CsatSelectFormGroup(context, null, false, Type.CSAT_2, listOf("no", "yes"), 0)
        // The option row is the first child of the group's first child, and option i is
        // row.getChildAt(i).
        val row = group.getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup }
        // "yes" is index 1 of listOf("no", "yes"), so the second cell becomes selected.
        group.handleData("yes", false)
        assertTrue(row.getChildAt(1).isSelected)
        // A value that is not among the options leaves no cell selected.
        group.handleData("maybe", false)
        assertFalse(row.getChildAt(0).isSelected || row.getChildAt(1).isSelected)
    }

    @Test fun loadingBoxShowsContentProgressOrErrorByItsState() {
        val content = View(context)
        val progress = View(context)
        var refreshed = false
        var idleValue: String? = null
        val box = ChLoadingBox(context).apply {
            addView(content)
            setProgressView(progress)
            setOnErrorRefreshClickListener { refreshed = true }
        }
        // The error view is expected as the box's first child, ahead of the content that was added
        // above.
        val error = box.getChildAt(0) as io.channel.plugin.android.view.error.ChannelErrorView
        // Gives the visibility of content, progress and error, in that order.
        fun shown() = listOf(content, progress, error).map { it.visibility == View.VISIBLE }
        box.setState(LoadingState)
        assertEquals(listOf(false, true, false), shown())
        box.setState(ErrorState(RuntimeException()))
        assertEquals(listOf(false, false, true), shown())
        error.refreshButton.performClick()
        assertTrue(refreshed)
        // The IdleState callback receives the state's data, "data".
        box.setState(IdleState("data")) { idleValue = it }
        assertEquals(listOf(true, false, false), shown())
        assertEquals("data", idleValue)
    }

    @Test fun toggleTellsUserChangesFromProgrammaticOnes() {
        val changes = mutableListOf<Pair<Boolean, Boolean>>()
        // Each change is recorded as a (value, byUser) pair.
        val toggle = ChToggleView(context).apply { setOnCheckedValueChangedListener { _, value, byUser -> changes += value to byUser } }
        toggle.setChecked(true, false)
        toggle.performClick()
        // setChecked(true, false) is recorded as (true, false). The click then flips the toggle to
        // false and is recorded as a user change, (false, true).
        assertEquals(listOf(true to false, false to true), changes)
    }
}
