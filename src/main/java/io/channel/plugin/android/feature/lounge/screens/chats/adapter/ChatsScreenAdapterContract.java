package io.channel.plugin.android.feature.lounge.screens.chats.adapter;

import Tf.a_2;

import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem;

import java.util.List;

public interface ChatsScreenAdapterContract {
    interface Model {
        /**
         * Takes the complete item list and the image click listener in one call.
         */
        void setItems(List<ChatMessageContentItem> items, a_2 imageClickListener);
    }
}
