/*
 * Supplies the lounge pager with one screen view per entry in the given type list. instantiateItem
 * builds the view that matches the type, adds it to the pager's container and hands it to the
 * callback. The view itself is returned as the page key, so isViewFromObject only has to compare
 * the two objects. destroyItem takes the same view back out of the container.
 */
package io.channel.plugin.android.feature.lounge.pager

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.ChatsScreenView
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.SettingsScreenView

internal class LoungeScreenPagerAdapter(
    private val screenTypes: List<LoungeScreenType>,
    private val loungeActivityDelegate: LoungeActivityDelegate,
    private val onScreenInstantiated: (TabScreenView<*>) -> Unit,
) : PagerAdapter() {

    override fun getCount(): Int = screenTypes.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Position indexes screenTypes directly, and ViewPager only asks for positions below
        // getCount.
        val screenType = screenTypes[position]
        val view = when (screenType) {
            LoungeScreenType.Home -> {
                HomeScreenView(container.context, loungeActivityDelegate)
            }
            LoungeScreenType.Chats -> {
                ChatsScreenView(container.context, loungeActivityDelegate)
            }
            LoungeScreenType.Settings -> {
                SettingsScreenView(container.context, loungeActivityDelegate)
            }
        }
        container.addView(view)
        // Runs after addView, so the callback receives a view that is already in the container.
        onScreenInstantiated(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is typed Any, so a key that is not a View is ignored rather than cast.
        if (obj is View) {
            container.removeView(obj)
        }
    }
}
