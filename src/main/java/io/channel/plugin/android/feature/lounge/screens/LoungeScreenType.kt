/*
 * Lists the three lounge tabs. Each tab pairs an icon drawable with a translation key for its
 * label, and fromPosition maps a pager position back to a tab.
 */
package io.channel.plugin.android.feature.lounge.screens

import com.dordavel.channel.plugin.android.R

enum class LoungeScreenType(
    val iconDrawableRes: Int,
    val descriptionTranslationKey: String,
) {
    Home(
        iconDrawableRes = R.drawable.ch_icon_home_selector,
        descriptionTranslationKey = "ch.tab_title.lounge"
    ),
    Chats(
        iconDrawableRes = R.drawable.ch_icon_chat_progress_selector,
        descriptionTranslationKey = "ch.tab_title.user_chats"
    ),
    Settings(
        iconDrawableRes = R.drawable.ch_icon_settings,
        descriptionTranslationKey = "ch.tab_title.setting"
    );

    companion object {
        fun fromPosition(position: Int): LoungeScreenType {
            // Any position outside 0..2, for example -1 or 3, falls back to Home instead of
            // throwing.
            return if (position in values().indices) {
                values()[position]
            } else {
                Home
            }
        }
    }
}
