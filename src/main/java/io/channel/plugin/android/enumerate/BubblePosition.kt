package io.channel.plugin.android.enumerate

/** The screen edge that a bubble popup is anchored to. */
enum class BubblePosition {
    TOP,
    BOTTOM,
}
