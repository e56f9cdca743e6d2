/*
 * Implemented by the lounge activity. A tab that holds it can move between tabs, reload the lounge
 * data and open chats. It also takes the global navigation's button clicks through the inherited
 * listener.
 */
package io.channel.plugin.android.feature.lounge

import android.content.Intent
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.enumerate.Transition
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.view.loadingbox.model.LoadState

/** What the lounge's tabs ask of the lounge activity. */
interface LoungeActivityDelegate : GlobalNavigation.ButtonClickListener {
    /**
     * Takes a load state of any type, so each tab can pass its own.
     */
    fun setNavigationTabVisibility(loadState: LoadState<*>)
    fun refreshLoungeData()
    fun showFileChooser(intent: Intent)
    fun switchTab(type: LoungeScreenType)
    fun startChat(contentType: ChatContentType, chatId: String, transition: Transition)
    fun startNewChat(transition: Transition)
}
