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
        void onAppWidgetStateChange(List<AppWidgetInstallation> list);
        void onHomeStateChange(LoadState<Unit> state);
        /**
         * The wildcards accept a LoadState holding any list of LoungeMedia subtypes.
         */
        void onLoungeMediaStateChange(LoadState<? extends List<? extends LoungeMedia>> state);
        void scrollToTop();
        /**
         * The first item is passed on its own, next to the full list.
         */
        void onChatsChange(ChatMessageContentItem firstItem, List<ChatMessageContentItem> items);
        void onContactsChange(List<? extends Contact> contacts);

        void onReadingChange(boolean reading);
    }

    interface Presenter extends BasePresenterContract {
        void init();
        void readAll();
        /**
         * mediumType is a plain String, not the MediumType enum. appId comes first.
         */
        void fetchMediumLink(String appId, String mediumType);
        void fetchConnect(String connectId);
        void leaveChat(String chatId);
        /**
         * appId and chatId are both Strings in this order, so they are easy to swap.
         */
        void triggerAppWidget(String appId, String chatId);
        void fetchLoungeMediaData(String chatId);
        /**
         * Every WAM event is handled together with the chat it belongs to.
         */
        void handleWamEvent(WamEvent event, String chatId);
        void updateLoungeDataState(LoungeBundleState loungeBundleState);
    }
}
