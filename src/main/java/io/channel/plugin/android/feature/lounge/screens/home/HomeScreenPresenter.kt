/*
 * Keeps one list of chat items made by ChatMessageItemsProducer, which init feeds from stores,
 * socket events and a first chats fetch; each new list is split into the main chat and the unread
 * others for the view. Action-handler calls run in coroutines and report only through
 * actionHandledSharedFlow, which the init block collects and maps to one view callback per result
 * type. Lounge data states arrive through updateLoungeDataState and are turned into load states
 * for the view.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.feature.chat.model.ActionHandledResult
import io.channel.plugin.android.feature.chat.usecase.ActionHandler
import io.channel.plugin.android.feature.lounge.screens.home.binder.AppMessengerBinder
import io.channel.plugin.android.model.response.ChatSessionBus
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.model.web_view.WamEvent
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.producer.ChatMessageItemsProducer
import io.channel.plugin.android.store.AppMessengerStore
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.PluginStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.util.AppearanceProvider
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState
import kotlinx.coroutines.launch

/**
 * The home tab: the user's main chat and unread chats (live over the socket), the contacts the channel
 * offers, and the lounge data state with its app widgets. Medium links, app widgets and WAM events go to the
 * action handler (for the plugin and the user's member id), whose results the view shows.
 */
internal class HomeScreenPresenter(
    private val view: HomeScreenContract.View,
    canCallPhone: Boolean,
    appearance: AppearanceProvider,
) : BasePresenter(), HomeScreenContract.Presenter {
    private var items: List<ChatMessageContentItem> = emptyList()
    /**
     * Assigns the list before showChats, which reads items; every chat change goes through this
     * callback.
     */
    private val producer = ChatMessageItemsProducer { items = it; showChats() }
    /**
     * Contacts that are not Contact instances are dropped before they reach the view.
     */
    private val appMessengerBinder = AppMessengerBinder(canCallPhone) { contacts ->
        view.onContactsChange(contacts.filterIsInstance<Contact>())
    }
    private val actionHandler = ActionHandler(appearance)

    init {
        launch {
            // Each result maps to one view call; the when covers every ActionHandledResult
            // subtype.
            actionHandler.actionHandledSharedFlow.collect { result ->
                when (result) {
                    is ActionHandledResult.Success.Web -> view.onWebActionHandled(result.url)
                    is ActionHandledResult.Success.Wam -> view.onWamActionHandled(result)
                    is ActionHandledResult.Fail.Error -> view.onActionErrorHandled(result.type)
                    is ActionHandledResult.Close -> view.onWamCloseHandled()
                }
            }
        }
    }

    /**
     * Both getters read their store on each use and fall back to an empty string when nothing is
     * stored.
     */
    private val pluginId get() = PluginStore.get().plugin.get()?.id.orEmpty()
    private val memberId get() = UserStore.get().user.get()?.memberId.orEmpty()

    /** The main chat on its own, and the other chats with unread messages. */
    private fun showChats() {
        val mainChatId = UserStore.get().user.get()?.mainChatId
        // The main chat is the first item with the user's main chat id, and null when there is no
        // user. The others are the unread chats except that one. For example, main A with 0
        // unread, B with 2 and C with 0 give main A and the list [B].
        val main = items.firstOrNull { it.chatId == mainChatId }
        view.onChatsChange(main, items.filter { it !== main && it.unread > 0 })
        // Assigned only when the main chat's presence changes, not on every list update.
        if (appMessengerBinder.hasMainChat != (main != null)) appMessengerBinder.hasMainChat = main != null
    }

    override fun init() {
        producer.initialize()
        appMessengerBinder.bind(this)
        Binder1(BotStore.get().defaultBotId).bind { producer.handleDefaultBotId(it) }.bind(this, BindAction.BIND_BOT)
        // User changes rerun showChats, since the main chat id comes from the user.
        Binder1(UserStore.get().user).bind { showChats() }.bind(this, BindAction.BIND_USER)
        // Socket events are routed by type, and any other type is ignored. A removed session is
        // passed on as null.
        RxBus.bind<Any>({
            when (it) {
                is UserChatSocketData -> producer.handleUserChatSocketData(it.userChat, it.message, it.manager, it.bot)
                is ChatSessionBus -> producer.handleSession(it.session.chatId, it.session.takeUnless { _ -> it.removed })
                is Message -> producer.handleMessage(it)
            }
        }, this, BindAction.BIND_SOCKET)
        // The first 50 chats in DESC order; null lists in the response become empty.
        Api.getUserChats("DESC", null, 50)
            .call { res ->
                producer.handleResponse(res.userChats.orEmpty(), res.sessions.orEmpty(), res.messages.orEmpty(), res.managers.orEmpty(), res.bots.orEmpty())
            }
            .bind(this, BindAction.FETCH_USER_CHATS)
        // An empty id is passed when no channel state is stored.
        fetchLoungeMediaData(ChannelStore.get().channelState.get()?.id.orEmpty())
    }

    override fun readAll() {
        // While a read-all is running, further calls return at once; the reading flag stays on
        // until onComplete.
        if (isRunning(BindAction.READ_CHATS)) return
        view.onReadingChange(true)
        Api.readAll()
            .onComplete { view.onReadingChange(false) }
            .call()
            .bind(this, BindAction.READ_CHATS)
    }

    override fun fetchMediumLink(channelId: String, mediumId: String) {
        // The outcome reaches the view only through the flow collected in init, as with the
        // app-widget and WAM calls below.
        launch { actionHandler.callMediumLink(pluginId, mediumId) }
    }

    /** An app messenger's connect button opens its link. */
    override fun fetchConnect(appMessengerName: String) {
        // Uses the first app messenger with that name; nothing happens if none matches or it has
        // no URL.
        AppMessengerStore.get().appMessengers.get()
            ?.firstOrNull { it.name == appMessengerName }
            ?.url
            ?.let { view.onConnectFetch(it) }
    }

    override fun leaveChat(chatId: String) {
        // On success the producer deletes the chat, so the lists update through its callback.
        Api.leaveUserChat(chatId).callWithoutResult { producer.handleUserChatDelete(chatId) }.bind(this)
    }

    override fun triggerAppWidget(channelId: String, appWidgetId: String) {
        launch { actionHandler.triggerAppWidget(pluginId, memberId, appWidgetId) }
    }

    /** The channel's lounge media (its Instagram account): loading, then the media or the error. */
    override fun fetchLoungeMediaData(channelId: String) {
        view.onLoungeMediaStateChange(LoadingState)
        // The lounge media shows as a list of zero or one Instagram account.
        Api.getLoungeMedia(channelId)
            .onError { view.onLoungeMediaStateChange(ErrorState(it)) }
            .call { view.onLoungeMediaStateChange(IdleState(listOfNotNull(it.instagram))) }
            .bind(this)
    }

    /** Also called from the page's script thread; the handler runs on the main thread. */
    override fun handleWamEvent(event: WamEvent, appId: String) {
        launch { actionHandler.handleWamEvent(pluginId, memberId, null, appId, event) }
    }

    /**
     * Loading and Error map to the matching load states. Idle shows Unit and hands its app widget
     * installations to the view separately.
     */
    override fun updateLoungeDataState(loungeBundleState: LoungeBundleState) {
        when (loungeBundleState) {
            LoungeBundleState.Loading -> view.onHomeStateChange(LoadingState)
            is LoungeBundleState.Error -> view.onHomeStateChange(ErrorState(loungeBundleState.throwable))
            is LoungeBundleState.Idle -> {
                view.onHomeStateChange(IdleState(Unit))
                view.onAppWidgetStateChange(loungeBundleState.appWidgetInstallations)
            }
        }
    }
}
