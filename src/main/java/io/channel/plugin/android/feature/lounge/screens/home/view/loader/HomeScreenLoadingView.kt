/*
 * The home tab's loading view, a TabLoadingView given no key (null).
 */
package io.channel.plugin.android.feature.lounge.screens.home.view.loader

import android.content.Context
import io.channel.plugin.android.feature.lounge.view.TabLoadingView

internal class HomeScreenLoadingView(context: Context) : TabLoadingView(context, null)
