package com.dordavel.channel.plugin.android.util

object CompareUtils {
    /** Orders two timestamps; a missing one comes first. */
    @JvmStatic
    fun compare(a: Long?, b: Long?): Int = compareValues(a, b)
}
