/*
 * The settings tab's loading view, a TabLoadingView given the key ch.tab_title.setting.
 */
package io.channel.plugin.android.feature.lounge.screens.settings.view.loader

import android.content.Context
import io.channel.plugin.android.feature.lounge.view.TabLoadingView

internal class SettingsScreenLoadingView(context: Context) : TabLoadingView(context, "ch.tab_title.setting")
