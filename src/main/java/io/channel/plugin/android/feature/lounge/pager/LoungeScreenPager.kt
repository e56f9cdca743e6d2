/*
 * A ViewPager that the user cannot swipe: it refuses all touch events, and every page change jumps
 * straight to the target page without animation, so pages change only when code calls
 * setCurrentItem.
 */
package io.channel.plugin.android.feature.lounge.pager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

internal class LoungeScreenPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewPager(context, attrs) {

    init {
        // Keeps two pages on each side of the current one alive instead of the default one.
        offscreenPageLimit = 2
    }

    //swipe 안되게 설정
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Both overloads force smoothScroll to false, so callers can never animate a page change.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

}
