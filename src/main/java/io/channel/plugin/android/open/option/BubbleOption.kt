package io.channel.plugin.android.open.option

import io.channel.plugin.android.enumerate.BubblePosition

/** Where a bubble popup is shown: its edge and its distance in pixels from that edge. */
class BubbleOption @JvmOverloads constructor(
    var position: BubblePosition? = BubblePosition.TOP,
    var pixelsYMargin: Float = 0f,
)
