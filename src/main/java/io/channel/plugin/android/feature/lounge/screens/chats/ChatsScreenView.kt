/*
 * Drives the chats tab of the lounge screen as the view side of a presenter pair. The presenter is
 * built around this view and the same adapter the RecyclerView shows, so list changes the
 * presenter makes appear directly. The presenter calls back through setLoadState, onReadingChange,
 * onUnreadChange and setNewChatButtonVisibility to change visibility. The adapter reports item
 * clicks and long clicks to this class as its click listener. These either open a chat through the
 * lounge delegate or ask the presenter to leave the chat. onInitialized wires every view first and
 * calls presenter.init() last.
 */
package io.channel.plugin.android.feature.lounge.screens.chats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityChatsBinding
import com.dordavel.channel.plugin.android.enumerate.ButtonType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import com.dordavel.channel.plugin.android.view.handler.InfiniteScrollListener
import io.channel.plugin.android.extension.applyRootWindowSystemBarPadding
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.chats.adapter.ChatsScreenAdapter
import io.channel.plugin.android.feature.lounge.screens.chats.listener.OnChatItemClickListener
import io.channel.plugin.android.feature.lounge.screens.chats.loader.ChatsScreenLoadingView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

internal class ChatsScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate,
) : TabScreenView<ChPluginActivityChatsBinding>(context),
    ChatsScreenContract.View,
    OnChatItemClickListener {

    /**
     * The adapter gets this view as its click listener. The same instance goes to the presenter
     * and the RecyclerView.
     */
    private val adapter: ChatsScreenAdapter = ChatsScreenAdapter(this)

    /**
     * Kotlin runs property initializers top to bottom, so the adapter must stay declared above
     * this line. Otherwise the presenter would receive it before it is set.
     */
    override val presenter: ChatsScreenContract.Presenter =
        ChatsScreenPresenter(
            view = this,
            adapter = adapter,
        )

    /**
     * The list counts as at the top only when the loader is idle and the list cannot scroll up,
     * since canScrollVertically(-1) is false at the top. While loading or in error the list is
     * hidden, so the answer is always true.
     */
    override fun isScrollOnTop(): Boolean {
        return if (binding.chLoaderChats.state is IdleState) {
            !binding.chRecyclerChats.canScrollVertically(-1)
        } else {
            true
        }
    }

    override fun onClick(chatId: String) {
        loungeActivityDelegate.startChat(ChatContentType.USER_CHAT, chatId, Transition.SLIDE_FROM_RIGHT)
    }

    /**
     * The root is added first, then texts, listeners and the loading state. presenter.init() runs
     * only at the end, so its callbacks find every view ready.
     */
    override fun onInitialized() {
        addView(binding.root)

        binding.chGnbChats.apply {
            setTitleKey("ch.tab_title.user_chats")
            addButton(GlobalNavigation.Button.EXIT)
            setButtonClickListener(loungeActivityDelegate)
        }

        binding.chButtonReadChats.text = ResUtils.getString(context, "ch.unread.read_all")
        binding.chLayoutChatsEmpty.text = ResUtils.getString(context, "ch.user_chats.empty")
        binding.chButtonChatsStartNewChat.text = ResUtils.getString(context, "ch.chat.start_new_chat")

        binding.chButtonReadChats.setOnClickListener {
            presenter.readAll()
        }

        // Starting in LoadingState shows the progress view before the first fetch. Going through
        // setLoadState also hides the error close button and tells the delegate which tab-bar
        // state to use.
        setLoadState(LoadingState)
        binding.chLoaderChats.apply {
            setProgressView(
                ChatsScreenLoadingView(context).apply {
                    setOnGlobalNavigationButtonClickListener(loungeActivityDelegate)
                }
            )

            // A refresh after an error restarts with fetchChats rather than fetchNextChats.
            setOnErrorRefreshClickListener {
                presenter.fetchChats()
            }
        }

        binding.chRecyclerChats.apply {
            applyRootWindowSystemBarPadding(
                applyTop = false,
                applyBottom = true
            )

            adapter = this@ChatsScreenView.adapter
            // With no item animator, the list shows presenter updates at once, with no change
            // animations.
            itemAnimator = null
            // Each time the list reaches the bottom, it asks the presenter for the next page.
            // Reaching the top does nothing.
            addOnScrollListener(object : InfiniteScrollListener() {
                override fun scrollAttachedToTop() {}

                override fun scrollAttachedToBottom() {
                    presenter.fetchNextChats()
                }
            })

            // getDrawable can return null. In that case no divider decoration is added.
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ch_divider_2dp,
                null
            )?.let { drawable ->
                val decoration = DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
                decoration.setDrawable(drawable)
                binding.chRecyclerChats.addItemDecoration(decoration)
            }
        }

        binding.chButtonChatsStartNewChat.apply {
            applyRootWindowSystemBarPadding(
                applyTop = false,
                applyBottom = true
            )

            setOnClickListener {
                // A user with no main chat goes straight to a new chat. A user who has one sees a
                // dialog that offers the main chat, a new chat or cancel.
                val mainChatId = UserStore.get().user.get()?.mainChatId
                if (mainChatId == null) {
                    loungeActivityDelegate.startNewChat(Transition.SLIDE_FROM_RIGHT)
                } else {
                    showAlreadyHaveMainChatDialog(mainChatId)
                }
            }
        }

        // The close button is shown only in the error state, which setLoadState controls. It hands
        // the close to the delegate.
        binding.chButtonChatsErrorClose.setOnClickListener {
            loungeActivityDelegate.onCloseButtonClick()
        }

        // This button takes top system-bar padding, while the list and the new-chat button take
        // bottom padding.
        binding.chButtonChatsErrorClose.apply {
            applyRootWindowSystemBarPadding(
                applyTop = true,
                applyBottom = false,
            )
        }

        presenter.init()
    }

    /**
     * The chat is left only when the red leave button is pressed. Cancel and back press close the
     * dialog without calling the presenter.
     */
    override fun onLongClick(chatId: String) {
        ChannelDialog(context)
            .setTitle(translate("ch.chat.menu.leave_chat", context))
            .setDescription(translate("ch.chat.menu.leave_chat.content", context))
            .addButton(ButtonType.CANCEL)
            .addButton(
                translate("ch.chat.menu.leave", context),
                ColorSpec.Semantic(R.color.ch_bgtxt_red_normal),
                ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_dark)
            ) {
                presenter.leaveChat(chatId)
            }
            .allowBackpress(true)
            .show()
    }

    /**
     * The progress indicator shows while a read-all request is running.
     */
    override fun onReadingChange(isReading: Boolean) {
        binding.chProgressReadChats.apply {
            if (isReading) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * For a count of 3, the translated unread text is formatted with "3" and the bar is shown. A
     * count of zero or less hides the whole bar.
     */
    override fun onUnreadChange(count: Int) {
        binding.chLayoutReadChats.apply {
            if (count > 0) {
                visibility = View.VISIBLE

                binding.chTextReadChats.text =
                    String.format(
                        translate("ch.unread.count", context),
                        count.toString()
                    )
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun scrollToTop() {
        binding.chRecyclerChats.scrollToPosition(0)
    }

    /**
     * The block receives the Boolean carried by the state as isEmpty. When it is true, the empty
     * message shows and the list is hidden; when it is false, the reverse. The block also shows
     * the new-chat button.
     */
    override fun setLoadState(loadState: LoadState<Boolean>) {
        binding.chLoaderChats.setState(loadState) { isEmpty ->
            binding.chButtonChatsStartNewChat.visibility = View.VISIBLE
            binding.chLayoutChatsEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
            binding.chRecyclerChats.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

        // The close button is visible only in ErrorState, so every other state hides it again.
        binding.chButtonChatsErrorClose.visibility =
            if (loadState is ErrorState) View.VISIBLE else View.GONE

        // The delegate gets the same state, so the tab bar follows this tab's loading.
        loungeActivityDelegate.setNavigationTabVisibility(loadState)
    }

    /**
     * This switches the surrounding layout rather than the button inside it, which setLoadState
     * makes visible.
     */
    override fun setNewChatButtonVisibility(isVisible: Boolean) {
        binding.chLayoutChatsStartNewChat.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The layout is inflated with no parent and not attached. onInitialized later adds the root
     * with addView.
     */
    override fun initBinding(): ChPluginActivityChatsBinding {
        return ChPluginActivityChatsBinding.inflate(LayoutInflater.from(context), null, false)
    }

    /**
     * The first two buttons share one neutral color pair. The first opens the existing main chat,
     * the second starts a new chat anyway, and the last cancels.
     */
    private fun showAlreadyHaveMainChatDialog(mainChatId: String) {
        ChannelDialog(context)
            .setTitle(ResUtils.getString(context, "ch.new_chat_confirm.title"))
            .setDescription(ResUtils.getString(context, "ch.new_chat_confirm.description"))
            .addButton(
                ResUtils.getString(
                    context, "ch.new_chat_confirm.go_main_chat"
                ),
                ColorSpec.Semantic(R.color.ch_bg_black_lighter),
                ColorSpec.Semantic(R.color.ch_txt_black_darkest)
            ) {
                loungeActivityDelegate.startChat(ChatContentType.USER_CHAT, mainChatId, Transition.SLIDE_FROM_RIGHT)
            }
            .addButton(
                ResUtils.getString(
                    context, "ch.chat.start_new_chat"
                ),
                ColorSpec.Semantic(R.color.ch_bg_black_lighter),
                ColorSpec.Semantic(R.color.ch_txt_black_darkest)
            ) {
                loungeActivityDelegate.startNewChat(Transition.SLIDE_FROM_RIGHT)
            }
            .addButton(ButtonType.CANCEL)
            .show()
    }
}
