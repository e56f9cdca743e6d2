package io.channel.plugin.android.feature.lounge.screens.home;

import kotlin.Unit;

import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState;
import com.dordavel.channel.plugin.android.model.entity.Contact;
import com.dordavel.channel.plugin.android.model.entity.LoungeMedia;
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation;

import io.channel.plugin.android.base.contract.BasePresenterContract;
import io.channel.plugin.android.feature.chat.model.ActionHandledResult;
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType;
import io.channel.plugin.android.model.web_view.WamEvent;
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem;
import io.channel.plugin.android.view.loadingbox.model.LoadState;

import java.util.List;

public interface HomeScreenContract {
    interface View {
        void onWebActionHandled(String url);
        void onConnectFetch(String url);
        void onActionErrorHandled(ActionHandlerErrorType errorType);
        void onWamCloseHandled();
        void onWamActionHandled(ActionHandledResult.Success.Wam result);
        void onAppWidgetStateChange(List<AppWidgetInstallation> appWidgetInstallations);
        void onHomeStateChange(LoadState<Unit> state);
        /**
         * The wildcards accept a LoadState holding any list of LoungeMedia subtypes.
         */
        void onLoungeMediaStateChange(LoadState<? extends List<? extends LoungeMedia>> state);
        void scrollToTop();
        /**
         * The main chat's item (null without a main chat) is passed on its own, next to the other
         * chats with unread messages.
         */
        void onChatsChange(ChatMessageContentItem mainChatItem, List<ChatMessageContentItem> unreadChatItems);
        void onContactsChange(List<? extends Contact> contacts);

        void onReadingChange(boolean reading);
    }

    interface Presenter extends BasePresenterContract {
        void init();
        void readAll();
        /**
         * channelId comes first, then the medium link's id.
         */
        void fetchMediumLink(String channelId, String mediumId);
        void fetchConnect(String appMessengerName);
        void leaveChat(String chatId);
        /**
         * channelId and appWidgetId are both Strings in this order, so they are easy to swap.
         */
        void triggerAppWidget(String channelId, String appWidgetId);
        void fetchLoungeMediaData(String channelId);
        /**
         * Every WAM event is handled together with the app whose sheet posted it.
         */
        void handleWamEvent(WamEvent event, String appId);
        void updateLoungeDataState(LoungeBundleState loungeBundleState);
    }
}
