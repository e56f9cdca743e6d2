package com.dordavel.channel.plugin.android.model.bundle

import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation

/** Where the lounge data fetch stands; Idle carries the channel's app widgets. */
sealed class LoungeBundleState {
    object Loading : LoungeBundleState()
    class Idle(val appWidgetInstallations: List<AppWidgetInstallation>) : LoungeBundleState()
    class Error(val throwable: Throwable) : LoungeBundleState()
}
