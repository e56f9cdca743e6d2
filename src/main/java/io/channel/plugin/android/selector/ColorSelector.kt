/*
 * Each function binds to ChannelStore's channel state and calls its action at once and on each
 * change. It returns the Binder, which the caller keeps or unbinds. The dark-theme check is redone
 * from the context on every call, so the result follows the theme in force at each change.
 */
package io.channel.plugin.android.selector

import android.content.Context
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.getChannelColorSpec
import io.channel.plugin.android.model.api.getTextColorSpec
import io.channel.plugin.android.model.api.isBackgroundHardToSee
import io.channel.plugin.android.model.api.isIconHardToSee
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.util.isShownInDarkTheme

/**
 * The channel's brand colour as the screens use it, with a plain colour where it would not be seen.
 */
object ColorSelector {
    /**
     * Gives the absolute-white resource in a dark theme and the absolute-black one otherwise.
     */
    private fun plain(dark: Boolean): ColorSpec =
        ColorSpec.Semantic(if (dark) R.color.ch_bgtxt_absolute_white_dark else R.color.ch_bgtxt_absolute_black_dark)

    /** The selected tab icon's colour. */
    @JvmStatic
    fun bindChannelTabColor(context: Context, action: (ColorSpec) -> Unit): Binder =
        Binder1(ChannelStore.get().channelState).bind { channel: Channel? ->
            val dark = isShownInDarkTheme(context)
            // A channel that is not loaded, or an icon that is hard to see, gets the plain colour.
            action(if (channel == null || channel.isIconHardToSee(dark)) plain(dark) else channel.getChannelColorSpec())
        }

    /** The submit button's (content, back) colours. */
    @JvmStatic
    fun bindFormSubmitButtonColorSet(context: Context, action: (Pair<ColorSpec, ColorSpec>) -> Unit): Binder =
        Binder1(ChannelStore.get().channelState).bind { channel: Channel? ->
            val dark = isShownInDarkTheme(context)
            // The fallback puts opposite plain colours on content and back. In a dark theme,
            // plain(!dark) gives black content and plain(dark) a white back.
            action(
                if (channel == null || channel.isBackgroundHardToSee(dark)) plain(!dark) to plain(dark)
                else channel.getTextColorSpec() to channel.getChannelColorSpec()
            )
        }
}
