/*
 * The chats tab's loading view, a TabLoadingView given the key ch.tab_title.user_chats.
 */
package io.channel.plugin.android.feature.lounge.screens.chats.loader

import android.content.Context
import io.channel.plugin.android.feature.lounge.view.TabLoadingView

internal class ChatsScreenLoadingView(context: Context) : TabLoadingView(context, "ch.tab_title.user_chats")
