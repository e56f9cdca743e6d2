package io.channel.plugin.android.feature.lounge

import android.view.View
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.find
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.feature.lounge.view.ChatItemView
import io.channel.plugin.android.view.loadingbox.model.IdleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoungeJobsTest {
    private fun home(lounge: LoungeActivity) = find(lounge.binding.chPagerScreen, HomeScreenView::class.java).first()
    private fun homeBinding(lounge: LoungeActivity) = ChViewHomeScreenBinding.bind(home(lounge).getChildAt(0))

    @Test
    fun homeTabShowsTheSeededLounge() = LoungeTestSupport().use { t ->
        val lounge = t.open().get()
        assertTrue(t.idleUntil { home(lounge).initialized && homeBinding(lounge).chLoadingBoxHomeScreen.state is IdleState })
        val b = homeBinding(lounge)
        assertTrue(t.idleUntil { b.chCardHomeScreenMainChatCard.visibility == View.VISIBLE })
        assertEquals(View.GONE, b.chCardHomeScreenWelcomeChatCard.visibility)
        assertEquals(1, find(b.chStackHomeScreenUnreadChats, ChatItemView::class.java).size)
        assertEquals(View.VISIBLE, b.chCardHomeScreenAppWidgets.visibility)
        println(lounge.binding.chNavigationTab)
    }
}
