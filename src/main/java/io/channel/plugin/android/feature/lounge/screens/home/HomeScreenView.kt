/*
 * Renders the lounge home tab: the main or welcome chat card, unread chats, integrated messenger
 * contacts, app widgets, an Instagram media block and the brand cover. HomeScreenView builds its
 * HomeScreenPresenter lazily with itself as the view, then receives state through the
 * HomeScreenContract.View callbacks and turns each one into visibility changes and data on binding
 * children. User actions go back out either to the presenter (leave chat, read all, widget
 * triggers, connect fetches) or to LoungeActivityDelegate (open chat, switch tab, close, refresh,
 * file chooser). The binding is inflated by initBinding, and onInitialized must attach its root
 * and wire listeners before presenter.init() is called.
 */
package io.channel.plugin.android.feature.lounge.screens.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import com.dordavel.channel.plugin.android.enumerate.ButtonType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.model.entity.LoungeMedia
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import com.dordavel.channel.plugin.android.model.rest.media.instagram.Instagram
import com.dordavel.channel.plugin.android.util.ClipboardUtils
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import io.channel.plugin.android.extension.applyRootWindowSystemBarPadding
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.app_command.WamControllerWebViewBottomSheet
import io.channel.plugin.android.feature.chat.model.ActionHandledResult
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType
import io.channel.plugin.android.feature.chat.model.toTextSpec
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.home.view.loader.HomeScreenLoadingView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.selector.bindChannel
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.util.AppearanceProvider
import io.channel.plugin.android.util.showPermissionDeniedToast
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.LoadState
import io.channel.plugin.android.view.toast.Toast

/**
 * Tab view for the home screen; it keeps no screen state of its own beyond the open WAM bottom
 * sheet, so everything shown is driven by the presenter callbacks below.
 */
internal class HomeScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewHomeScreenBinding>(context), HomeScreenContract.View {

    /**
     * Holds the bottom sheet opened by onWamActionHandled so file upload results can be forwarded
     * to it; it is null whenever no sheet is open, which makes the forwarding a no-op.
     */
    private var wamControllerWebViewBottomSheet: WamControllerWebViewBottomSheet? = null

    /**
     * Built on first access, so canCallPhone is sampled once at that moment; the call button in
     * the contacts card checks the permission again on each click instead of relying on this
     * value.
     */
    override val presenter: HomeScreenPresenter by lazy {
        HomeScreenPresenter(
            view = this,
            canCallPhone = Executor.canCall(context),
            appearance = AppearanceProvider(context)
        )
    }

    /**
     * Passes a file chooser result back to the open WAM sheet that asked for it through
     * showFileChooser; results arriving after onWamCloseHandled are dropped.
     */
    fun handleFileUploadIntent(resultCode: Int, intent: Intent?) {
        wamControllerWebViewBottomSheet?.handleFileUploadIntent(resultCode, intent)
    }

    override fun onActionErrorHandled(type: ActionHandlerErrorType) {
        // When the error type's text spec resolves to null, the generic temporary error string is
        // shown instead, so the toast never has an empty message.
        val text = type.toTextSpec().getText(context)
        val toastMessage = text?.toString()
            ?: translate("ch.command.action.toast.temporary_error", context)
        Toast.show(
            this.context,
            message = toastMessage,
            Toast.Image(
                iconId = R.drawable.ch_icon_error_triangle_filled,
                iconColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light)
            )
        )
    }

    /**
     * The widget card is hidden entirely for an empty list rather than shown empty.
     */
    override fun onAppWidgetStateChange(appWidgetInstallations: List<AppWidgetInstallation>) {
        binding.chCardHomeScreenAppWidgets.apply {
            if (appWidgetInstallations.isNotEmpty()) {
                visibility = VISIBLE
                setAppWidgetInstallations(appWidgetInstallations)
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * The main chat card and the welcome card are mutually exclusive: a null item hides the main
     * card and shows the welcome card, any item does the reverse. The unread stack is updated
     * independently of item.
     */
    override fun onChatsChange(
        item: ChatMessageContentItem?,
        unreadChatItems: List<ChatMessageContentItem>
    ) {
        binding.chCardHomeScreenMainChatCard.apply {
            if (item == null) {
                visibility = GONE
                // This return only leaves the apply block, so the welcome card and unread stack
                // below are still updated when item is null.
                return@apply
            }

            visibility = VISIBLE
            setItem(item)
        }

        binding.chCardHomeScreenWelcomeChatCard.apply {
            visibility = if (item == null) VISIBLE else GONE
        }

        binding.chStackHomeScreenUnreadChats.apply {
            if (unreadChatItems.isNotEmpty()) {
                visibility = VISIBLE
                setItems(unreadChatItems)
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * Opens the connect URL from presenter.fetchConnect in an external browser rather than inside
     * the plugin.
     */
    override fun onConnectFetch(url: String) {
        Executor.openExternalBrowser(context, url)
    }

    /**
     * An empty contact list hides the messenger card; otherwise each button callback is wired
     * here, with copy and call handled locally and connect and medium links sent to the presenter.
     */
    override fun onContactsChange(contacts: List<Contact>) {
        binding.chCardHomeScreenIntegratedMessengers.apply {
            if (contacts.isNotEmpty()) {
                visibility = VISIBLE
                setContacts(
                    contacts = contacts,
                    onCopyButtonClicked = { link ->
                        val copied = ClipboardUtils.copyToClipBoard(link)
                        if (copied) {
                            // The success toast appears only when the clipboard copy reports true;
                            // a failed copy shows nothing.
                            android.widget.Toast.makeText(
                                this@HomeScreenView.context,
                                ResUtils.getString("ch.integrations.copy_link.success"),
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    onCallButtonClicked = { number ->
                        if (Executor.canCall(this@HomeScreenView.context)) {
                            // Permission is checked at click time, so a permission granted or
                            // revoked after the presenter was created is still respected.
                            Executor.openCall(this@HomeScreenView.context, number)
                        } else {
                            this@HomeScreenView.context.showPermissionDeniedToast()
                        }
                    },
                    onFetchConnectButtonClicked = { name ->
                        presenter.fetchConnect(name)
                    },
                    onMediumInfoLinkClick = { channelId, mediumId ->
                        presenter.fetchMediumLink(channelId, mediumId)
                    }
                )
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * Clears the Instagram view once the home view leaves the window, after the superclass has
     * done its own detach work.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.chViewHomeScreenInstagram.clear()
    }

    override fun onHomeStateChange(state: LoadState<Unit>) {
        // The same load state drives three things: the loading box, the separate error close
        // button and the navigation tab visibility in the activity.
        binding.chLoadingBoxHomeScreen.setState(state)
        binding.chButtonHomeScreenErrorClose.apply {
            // Only an ErrorState shows the extra close button; loading and success states hide it.
            if (state is ErrorState) {
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }
        loungeActivityDelegate.setNavigationTabVisibility(state)
    }

    /**
     * Order matters here: the root is attached first, then every listener and the channel binding
     * are installed, and presenter.init() runs last so that any state it pushes finds the views
     * already wired.
     */
    override fun onInitialized() {
        addView(binding.root)

        binding.chLoadingBoxHomeScreen.setProgressView(HomeScreenLoadingView(context))
        binding.chLoadingBoxHomeScreen.setOnErrorRefreshClickListener {
            // Retrying after an error reloads lounge data through the activity delegate, not
            // through this presenter.
            loungeActivityDelegate.refreshLoungeData()
        }
        binding.chLoadingBoxHomeScreenMediaInstagram.apply {
            // Lets the Instagram loading box's children draw outside its bounds instead of being
            // clipped.
            clipChildren = false
        }

        binding.chButtonHomeScreenClose.apply {
            applyRootWindowSystemBarPadding(true, false)
        }.setOnClickListener {
            loungeActivityDelegate.onCloseButtonClick()
        }
        binding.chButtonHomeScreenErrorClose.apply {
            setOnClickListener {
                loungeActivityDelegate.onCloseButtonClick()
            }
            applyRootWindowSystemBarPadding(true, false)
        }
        binding.chCardHomeScreenMainChatCard.apply {
            onChatClick = {
                loungeActivityDelegate.startChat(
                    contentType = ChatContentType.USER_CHAT,
                    chatId = it,
                    transition = Transition.SLIDE_FROM_RIGHT
                )
            }
            // Long-press asks for confirmation; presenter.leaveChat runs only from the leave
            // button, while cancel or back press just dismisses the dialog.
            onChatLongClick = { chatId ->
                ChannelDialog(this@HomeScreenView.context)
                    .setTitle(translate("ch.chat.menu.leave_chat", this@HomeScreenView.context))
                    .setDescription(translate("ch.chat.menu.leave_chat.content", this@HomeScreenView.context))
                    .addButton(ButtonType.CANCEL)
                    .addButton(
                        text = translate("ch.chat.menu.leave", this@HomeScreenView.context),
                        bgColor = ColorSpec.Semantic(R.color.ch_bgtxt_red_normal),
                        textColor = ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_dark)
                    ) {
                        presenter.leaveChat(chatId)
                    }
                    .allowBackpress(true)
                    .show()
            }
        }

        binding.chCardHomeScreenWelcomeChatCard.apply {
            setOnNewChatClick {
                loungeActivityDelegate.startNewChat(transition = Transition.SLIDE_FROM_RIGHT)
            }
        }

        binding.chStackHomeScreenUnreadChats.apply {
            setOnReadAllClickListener {
                presenter.readAll()
            }

            setOnChatClickListener { chatId ->
                loungeActivityDelegate.startChat(
                    contentType = ChatContentType.USER_CHAT,
                    chatId = chatId,
                    transition = Transition.SLIDE_FROM_RIGHT
                )
            }
            // See all moves to the Chats tab instead of opening a chat here.
            setOnSeeAllClickListener {
                loungeActivityDelegate.switchTab(LoungeScreenType.Chats)
            }
        }

        binding.chScrollHomeScreen.apply {
            // Fades the brand cover out while scrolling, down to a minimum alpha of 0.2
            setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    val max = ResUtils.getDimen(this@HomeScreenView.context, R.dimen.ch_brand_cover_image_height)
                    // Worked example with a cover height of 300: scrollY 0 gives 1.0, scrollY 150
                    // gives 0.5, scrollY 270 gives 0.1 which is raised to the floor, and any
                    // scroll past 300 gives a negative value that is raised to the floor as well.
                    val alpha = (max - scrollY) / max
                    binding.chViewHomeScreenBrandCoverImage.alpha = alpha.coerceIn(0.2f, 1f)
                }
            )
        }

        // Runs with the current channel, which may be null; a null channel or a channel without a
        // cover URL takes the no-cover branch.
        bindChannel {
            val brandCover = it?.coverImageUrl?.let { url ->
                Pair(url, it.coverImageColor)
            }

            val scrollView = binding.chScrollHomeScreen
            // Root window insets are null while the view is not attached, in which case both
            // paddings below fall back to 0.
            val systemBarInsets = ViewCompat.getRootWindowInsets(scrollView)
                ?.getInsets(WindowInsetsCompat.Type.systemBars())

            if (brandCover != null) {
                val (brandCoverUrl, brandCoverColor) = brandCover
                binding.chViewHomeScreenBrandCoverImage.apply {
                    visibility = VISIBLE
                    // The cover color string is parsed with Color.parseColor, so it has to be in a
                    // format that method accepts, such as #RRGGBB.
                    setBrandCover(brandCoverUrl, ColorSpec.Argb(Color.parseColor(brandCoverColor)))
                }
                // With a cover, the existing top padding is kept and only the bottom padding
                // follows the system bar inset.
                scrollView.setPadding(
                    scrollView.paddingLeft,
                    scrollView.paddingTop,
                    scrollView.paddingRight,
                    systemBarInsets?.bottom ?: 0
                )
            } else {
                binding.chViewHomeScreenBrandCoverImage.apply {
                    visibility = GONE
                }
                // Without a cover image the content itself has to stay clear of the top system bar
                scrollView.setPadding(
                    scrollView.paddingLeft,
                    systemBarInsets?.top ?: 0,
                    scrollView.paddingRight,
                    systemBarInsets?.bottom ?: 0
                )
            }
        }.bind(this)

        // Widget clicks carry both the channel and widget ids to the presenter, which decides how
        // the widget is triggered.
        binding.chCardHomeScreenAppWidgets.onAppWidgetClick = { channelId, appWidgetId ->
            presenter.triggerAppWidget(channelId, appWidgetId)
        }

        // Clears any pending popup message in PopupStore right before the presenter starts.
        PopupStore.get().popupMessage.set(null)
        presenter.init()
    }

    override fun onLoungeMediaStateChange(state: LoadState<List<LoungeMedia>>) {
        // The lambda receives the loaded media list; only the first Instagram entry is shown and
        // any later ones are ignored, and a list with none hides the Instagram view.
        binding.chLoadingBoxHomeScreenMediaInstagram.setState(state) { mediaItems ->
            val instagramItem = mediaItems.filterIsInstance<Instagram>().firstOrNull()
            binding.chViewHomeScreenInstagram.apply {
                if (instagramItem != null) {
                    visibility = VISIBLE
                    setInstagram(instagramItem)
                } else {
                    visibility = GONE
                }
            }
        }
    }

    override fun onPause() {
        // Pause and resume are forwarded to the Instagram view so it can follow the screen's
        // lifecycle.
        binding.chViewHomeScreenInstagram.onPause()
    }

    override fun onReadingChange(isReading: Boolean) {
        // Lets the unread stack reflect whether a read-all request is still in progress.
        binding.chStackHomeScreenUnreadChats.setIsReading(isReading)
    }

    override fun onResume() {
        binding.chViewHomeScreenInstagram.onResume()
    }

    override fun onWamActionHandled(result: ActionHandledResult.Success.Wam) {
        // File chooser requests go to the activity delegate, whose result returns through
        // handleFileUploadIntent, and WAM events are handed to the presenter with the app id they
        // came from.
        val sheet = WamControllerWebViewBottomSheet(
            context = context,
            appId = result.appId,
            wamDataRequestBody = result.wamDataRequestBody,
            onFileChooserShow = { intent -> loungeActivityDelegate.showFileChooser(intent) },
            onWamEventReceive = { event, eventAppId -> presenter.handleWamEvent(event, eventAppId) }
        )

        // Stored before show so a file chooser result can reach this sheet as soon as it is
        // visible.
        wamControllerWebViewBottomSheet = sheet
        sheet.show(this, BindAction.SHOW_WAM_CONTROLLER)
    }

    override fun onWamCloseHandled() {
        // Unbinds with the same BindAction key used by show, then drops the reference so later
        // upload results are ignored.
        unbind(BindAction.SHOW_WAM_CONTROLLER)
        wamControllerWebViewBottomSheet = null
    }

    /**
     * Builds an intent for the URL from the web action and starts it as an activity.
     */
    override fun onWebActionHandled(url: String) {
        IntentUtils
            .setUrl(context, url)
            .startActivity()
    }

    override fun scrollToTop() {
        // Jumps straight to the top without a smooth scroll animation.
        binding.chScrollHomeScreen.scrollTo(0, 0)
    }

    fun updateLoungeDataState(state: LoungeBundleState) {
        // Forwards the activity's lounge data state to the presenter, which decides what the view
        // should show.
        presenter.updateLoungeDataState(state)
    }

    override fun initBinding(): ChViewHomeScreenBinding {
        // Inflated without a parent and not attached; onInitialized adds the root to this view
        // itself.
        return ChViewHomeScreenBinding.inflate(LayoutInflater.from(context), null, false)
    }
}
