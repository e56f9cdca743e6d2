/*
 * Puts a fixed gap between parameter rows in a flexbox layout.
 */
package io.channel.plugin.android.feature.chat.command.overlay.parameter

import android.content.Context

import androidx.core.content.ContextCompat

import com.dordavel.channel.plugin.android.R

import com.google.android.flexbox.FlexboxItemDecoration

internal class CommandParameterOverlayItemDecoration(
    context: Context
) : FlexboxItemDecoration(context) {

    init {
        // The flexbox decoration draws this drawable between items, so its size sets the spacing.
        setDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ch_divider_6dp
            )
        )
    }
}
