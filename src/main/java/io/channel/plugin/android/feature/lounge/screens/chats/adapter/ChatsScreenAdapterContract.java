package io.channel.plugin.android.feature.lounge.screens.chats.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem;

import java.util.List;

public interface ChatsScreenAdapterContract {
    interface Model {
        /**
         * Takes the complete item list, and what to run once the items are applied.
         */
        void setItems(List<ChatMessageContentItem> items, Function0<Unit> onItemsApplied);
    }
}
