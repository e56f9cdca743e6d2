/*
 * Builds a row of equal-width tabs from a list of screen types and keeps each tab's views in tabs,
 * so later calls can recolour a tab or find its badge by type. The selected index and the selected
 * colour are held here. refresh repaints every tab from them and runs after a rebuild, a colour
 * change and a selection. setPage repaints before it notifies the listener, so the listener sees
 * the view already updated.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * The lounge's bottom tabs. The selected tab's icon takes the channel colour; a tab's badge shows the
 * alert count, or a dot for unread chats without alerts, in the channel colour too.
 */
internal class LoungeNavigationTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChLinearLayout(context, attrs) {
    /**
     * One tab's views, kept so refresh and showBadge can reach them without walking the view
     * hierarchy.
     */
    private class Tab(val type: LoungeScreenType, val icon: ImageView, val title: TextView, val badge: TextView)

    /**
     * Pixels per dp; at density 2.0, the 24dp icon becomes 48 px.
     */
    private val dp = resources.displayMetrics.density
    private val tabs = mutableListOf<Tab>()
    private var onSelected: ((Int) -> Unit)? = null
    /**
     * Index into tabs. setTabItems does not reset it, so after a rebuild the same position stays
     * selected.
     */
    private var selected = 0
    /**
     * Used until setSelectedTabIconColor supplies the channel's colour.
     */
    private var selectedColor: ColorSpec = ColorSpec.Semantic(R.color.ch_txt_black_darkest)

    init {
        orientation = HORIZONTAL
    }

    fun setTabItems(types: List<LoungeScreenType>) {
        // Views and Tab entries are cleared together so that an index in tabs matches the tab's
        // position.
        removeAllViews()
        tabs.clear()
        types.forEachIndexed { position, type ->
            val icon = ImageView(context).apply { setImageResource(type.iconDrawableRes) }
            val badge = TextView(context).apply {
                textSize = 10f
                gravity = Gravity.CENTER
                minWidth = (16 * dp).toInt()
                setTextColor(context.getColor(R.color.ch_bgtxt_absolute_white_normal))
                isVisible = false
            }
            val title = TextView(context).apply {
                textSize = 11f
                text = type.descriptionTranslationKey.translate(context)
            }
            val item = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                val pad = (6 * dp).toInt()
                setPadding(0, pad, 0, pad)
                addView(FrameLayout(context).apply {
                    // The badge sits at the top end of the same FrameLayout; the icon's side
                    // margins leave room for the badge to overlap its corner.
                    addView(icon, FrameLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()).apply { setMargins(pad, pad / 2, pad, 0) })
                    addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (16 * dp).toInt(), Gravity.END or Gravity.TOP))
                }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                // A tap goes through setPage, exactly like a selection made in code.
                setOnClickListener { setPage(position) }
            }
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            tabs += Tab(type, icon, title, badge)
        }
        refresh()
    }

    fun setOnTabPositionSelectedListener(listener: (Int) -> Unit) {
        onSelected = listener
    }

    fun showBadge(alert: Int, unread: Int, type: LoungeScreenType) {
        // Only the first tab of that type is updated; a type with no tab is ignored.
        val badge = tabs.firstOrNull { it.type == type }?.badge ?: return
        // For example, alert 3 and unread 5 shows "3". Alert 0 and unread 2 shows an empty badge
        // that stays 16dp wide, i.e. a dot. Both 0 hides it.
        badge.isVisible = alert > 0 || unread > 0
        badge.text = if (alert > 0) alert.toString() else ""
        // The 8dp radius is half the badge's 16dp height, so it renders as a circle or a pill.
        badge.background = GradientDrawable().apply {
            cornerRadius = 8 * dp
            setColor(getThemedColor(this@LoungeNavigationTabView, selectedColor))
        }
    }

    fun setSelectedTabIconColor(color: ColorSpec) {
        selectedColor = color
        refresh()
    }

    /** Selects a tab as a tap on it would. */
    fun setPage(position: Int) {
        selected = position
        refresh()
        // The listener fires even when the position was already selected.
        onSelected?.invoke(position)
    }

    private fun refresh() {
        // The selected colour is resolved once and is also applied to every badge background.
        val on = getThemedColor(this, selectedColor)
        val off = context.getColor(R.color.ch_txt_black_dark)
        tabs.forEachIndexed { index, tab ->
            val color = if (index == selected) on else off
            tab.icon.setColorFilter(color)
            tab.title.setTextColor(color)
            (tab.badge.background as? GradientDrawable)?.setColor(on)
        }
    }
}
