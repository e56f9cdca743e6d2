package com.dordavel.channel.plugin.android.enumerate

import androidx.annotation.AnimRes

/** How a screen comes in (enterAnim) and goes (exitAnim): android's own animations as placeholders, 0 for none. */
enum class Transition(@AnimRes val enterAnim: Int, @AnimRes val exitAnim: Int) {
    NONE(0, 0),
    SLIDE_FROM_BOTTOM(android.R.anim.fade_in, android.R.anim.fade_out),
    SLIDE_FROM_RIGHT(android.R.anim.slide_in_left, android.R.anim.slide_out_right),
}
