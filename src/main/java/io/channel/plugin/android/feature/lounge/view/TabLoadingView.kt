/*
 * Stacks an optional top bar over a spinner that fills the rest of the height. The bar is added
 * only when a title key is given.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation

/** A tab while it loads: its top bar (with the exit button) above a spinner. */
internal open class TabLoadingView(context: Context, titleKey: String?) : LinearLayout(context) {
    /**
     * Built even without a title key. In that case it is never attached, and a listener set on it
     * has no visible button to serve.
     */
    private val navigation = GlobalNavigation(context).apply {
        titleKey?.let { setTitleKey(it) }
        addButton(GlobalNavigation.Button.EXIT)
    }

    init {
        orientation = VERTICAL
        if (titleKey != null) addView(navigation)
        // Height 0 with weight 1 gives the spinner all the height below the bar.
        addView(ProgressBar(context), LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply { gravity = Gravity.CENTER })
    }

    fun setOnGlobalNavigationButtonClickListener(listener: GlobalNavigation.ButtonClickListener) {
        navigation.setButtonClickListener(listener)
    }
}
