/*
 * Drives the chats tab. It loads user chats page by page from the API and feeds those responses,
 * together with live bus events, into a ChatMessageItemsProducer, which returns item lists that go
 * to the adapter and the view. init must run first: it starts the producer, binds the user, bot,
 * socket, bus and new-chat-button sources, and makes fetchChats run when the socket is READY.
 * fetchChats restarts paging from the first page, while fetchNextChats continues from the stored
 * cursor.
 */
package io.channel.plugin.android.feature.lounge.screens.chats

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2

import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.feature.lounge.screens.chats.adapter.ChatsScreenAdapterContract
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.response.ChatSessionBus
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.producer.ChatMessageItemsProducer
import io.channel.plugin.android.selector.bindChatsScreenNewChat
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class ChatsScreenPresenter(
    private val view: ChatsScreenContract.View,
    private val adapter: ChatsScreenAdapterContract.Model
) : BasePresenter(), ChatsScreenContract.Presenter {

    /**
     * Paging cursor taken from the last response; null means there is no further page or nothing
     * has been loaded yet.
     */
    private var next: String? = null

    /**
     * The producer reports each rebuilt item list back through handleItems.
     */
    private val producer = ChatMessageItemsProducer(::handleItems)

    private fun handleItems(chatItems: List<ChatMessageContentItem>) {
        // Read before setItems, so it reflects the list as it was before the update; if the user
        // was at the top, the list returns to the top once the adapter has applied the new items.
        val scrollOnTop = view.isScrollOnTop()
        adapter.setItems(chatItems) {
            // Passes whether the new list is empty, so the view can tell an empty result from a
            // filled one.
            view.setLoadState(IdleState(chatItems.isEmpty()))

            if (scrollOnTop) {
                view.scrollToTop()
            }
        }
    }

    private fun handleResponse(res: UserChatsRepo) {
        // Stores the cursor for fetchNextChats; any list missing from the response is passed on as
        // empty.
        next = res.next
        producer.handleResponse(
            userChats = res.userChats.orEmpty(),
            sessions = res.sessions.orEmpty(),
            messages = res.messages.orEmpty(),
            managers = res.managers.orEmpty(),
            bots = res.bots.orEmpty()
        )
    }

    override fun init() {
        // User unread
        view.setLoadState(LoadingState)
        producer.initialize()
        // A null user is shown as an unread count of 0.
        Binder1(UserStore.get().user)
            .bind { view.onUnreadChange(it?.unread orElse 0) }
            .bind(this, BindAction.BIND_USER)

        //Default bot
        Binder1(BotStore.get().defaultBotId)
            .bind { producer.handleDefaultBotId(it) }
            .bind(this, BindAction.BIND_BOT)

        // Language is used only as a trigger: whenever either value changes while the socket is
        // READY, the list is fetched again from the first page.
        Binder2(SocketStore.get().socketState, SettingsStore.get().language)
            .bind { socketState, _ ->
                if (socketState == SocketStatus.READY) {
                    fetchChats()
                }
            }.bind(this, BindAction.BIND_SOCKET_STATE)

        //Live data
        RxBus.bind<Any>({
            // Events of any other type on the bus are ignored.
            when (it) {
                is UserChatSocketData -> {
                    producer.handleUserChatSocketData(it.userChat, it.message, it.manager, it.bot)
                }
                is ChatSessionBus -> {
                    // A removed session is passed as null for its chat, which clears that chat's
                    // session.
                    if (it.removed) {
                        producer.handleSession(it.session.chatId, null)
                    } else {
                        producer.handleSession(it.session.chatId, it.session)
                    }
                }
                is Message -> {
                    producer.handleMessage(it)
                }
                is Manager -> {
                    producer.handleManager(it)
                }
                is Bot -> {
                    producer.handleBot(it)
                }
                is Channel -> {
                    producer.handleChannel(it)
                }
            }
        }, this, BindAction.BIND_SOCKET)

        // New chat button visibility
        bindChatsScreenNewChat {
            view.setNewChatButtonVisibility(it)
        }.bind(this)
    }

    override fun fetchChats() {
        view.setLoadState(LoadingState)
        // Clears the cursor and resets the producer before the request, so the first page replaces
        // what was loaded before instead of being appended to it.
        next = null
        producer.reset()
        // Newest chats first, 50 per page, with no cursor.
        Api.getUserChats("DESC", null, 50)
            .onError { view.setLoadState(ErrorState(it)) }
            .call { handleResponse(it) }
            .bind(this, BindAction.FETCH_USER_CHATS)
    }

    override fun fetchNextChats() {
        val bindAction = BindAction.FETCH_USER_CHATS
        // Both fetch methods share FETCH_USER_CHATS, so a next-page request is skipped while
        // either a first-page or a next-page fetch is still running.
        if (isRunning(bindAction)) {
            return
        }
        // A null cursor means the last page has been reached or no page has loaded yet, so nothing
        // is requested.
        val next = this.next ?: return
        Api.getUserChats("DESC", next, 50)
            .onError { view.setLoadState(ErrorState(it)) }
            .call { handleResponse(it) }
            .bind(this, bindAction)
    }

    override fun leaveChat(chatId: String) {
        Api.leaveUserChat(chatId)
            .callWithoutResult {
                // The chat is removed locally only inside the success callback of the leave
                // request.
                producer.handleUserChatDelete(chatId)
            }.bind(this)
    }

    override fun readAll() {
        val bindAction = BindAction.READ_CHATS
        // A second readAll call is ignored while the first request is still in flight.
        if (isRunning(bindAction)) return

        // Marks the view as reading until onComplete sets the flag back to false.
        view.onReadingChange(true)
        Api.readAll()
            .onComplete { view.onReadingChange(false) }
            .call()
            .bind(this, bindAction)
    }
}
