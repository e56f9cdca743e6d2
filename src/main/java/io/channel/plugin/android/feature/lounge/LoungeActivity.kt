/*
 * Hosts the tabbed lounge: a ViewPager of tab screens kept in step with a navigation tab bar, and
 * a presenter that fetches lounge data and calls back through the View contract. Tab screens are
 * initialized when selected and paused or resumed with the activity. The first Idle lounge state
 * triggers handleOpenChat, which reads the intent extras to decide whether to jump straight into a
 * chat. Chats opened for result use request code 21: result 22 starts a new chat, and 23 shows an
 * error state. Request code 4000 returns file chooser results to the home tab.
 */
package io.channel.plugin.android.feature.lounge

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

import com.dordavel.channel.plugin.android.activity.chat.utils.ChatUtils
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityLoungeBinding
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.network.HttpStatus
import com.dordavel.channel.plugin.android.network.RetrofitException
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.util.IntentUtils

import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.extension.applyWindowSystemBarPadding
import io.channel.plugin.android.feature.lounge.pager.LoungeScreenPagerAdapter
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.store.FeatureStore
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.error.ChannelErrorView
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.LoadState

class LoungeActivity :
  BaseActivity<ChPluginActivityLoungeBinding>(),
  LoungeContract.View,
  LoungeActivityDelegate {
  /**
   * super.finish() comes first, so presenters are released only once isFinishing confirms the
   * finish took effect.
   */
  override fun finish() {
    super.finish()
    if (isFinishing) {
      binding.chPagerScreen.children.forEach { view ->
        (view as? TabScreenView<*>)?.presenter?.release()
      }
    }
  }

  override val page: String
    get() = getString("page")

  /**
   * Takes the child at the currentItem index, so it relies on the pager's child order matching
   * page positions. It is null when that index is out of range.
   */
  private val currentTabView: View?
    get() = binding.chPagerScreen.children
      .toList()
      .getOrNull(binding.chPagerScreen.currentItem)

  /**
   * Built while the activity is constructed, with this activity as its view.
   */
  override val presenter: LoungeContract.Presenter = LoungePresenter(this)

  /**
   * True while the launching intent asked for a chat. It stops the home tab from initializing
   * behind that chat, and is cleared when a request-21 result comes back.
   */
  private var fromOpenChat = false

  /**
   * Makes sure handleOpenChat runs from updateLoungeDataState only on the first Idle state.
   */
  private var isLoungeInit = false

  override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
    setOutTransition(Transition.SLIDE_FROM_BOTTOM)

    // Read before the adapter is set, because onScreenInstantiated checks it as screens are
    // created.
    fromOpenChat = intent.getBooleanExtra("handleOpenChat", false)

    binding.chPagerScreen.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      // The selected tab is initialized on demand, then it is the only tab resumed while every
      // other tab is paused.
      override fun onPageSelected(position: Int) {
        val currentTab = binding.chPagerScreen.getChildAt(position) as? TabScreenView<*>
        currentTab?.initialize()

        binding.chPagerScreen.children.forEachIndexed { index, view ->
          (view as? TabScreenView<*>)?.run {
            if (index == position) resume() else pause()
          }
        }
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })
    binding.chPagerScreen.setAdapter(
      LoungeScreenPagerAdapter(
        screenTypes = LoungeScreenType.values().toList(),
        loungeActivityDelegate = this,
        onScreenInstantiated = { view ->
          val isHomeScreen = view is HomeScreenView

          if (isHomeScreen && !view.initialized) {
            // The home screen is the only screen that starts the lounge data fetch, and only while
            // it is not yet initialized.
            presenter.bindFetchLoungeData()
          }

          if (fromOpenChat.not() && isHomeScreen) {
            // While a chat is being opened the home screen is not initialized here; the request-21
            // branch of onActivityResult initializes child 0 instead.
            view.initialize()
          }
        }
      )
    )

    binding.chNavigationTab.setTabItems(LoungeScreenType.values().toList())
    binding.chNavigationTab.setOnTabPositionSelectedListener { position ->
      binding.chPagerScreen.setCurrentItem(position)
    }

    // The Chats badge falls back to 0/0 when there is no user, and the constraint flag is passed
    // on only for a non-null user.
    UserSelector.bindUser { user ->
      binding.chNavigationTab.showBadge(user?.alert ?: 0, user?.unread ?: 0, LoungeScreenType.Chats)
      if (user != null) {
        presenter.setUserConstrained(user.constrainted)
      }
    }.bind(this)

    ColorSelector.bindChannelTabColor(context) { color ->
      binding.chNavigationTab.setSelectedTabIconColor(color)
    }.bind(this)

    binding.chButtonLoungeErrorClose.applyWindowSystemBarPadding(true, false)
    binding.chButtonLoungeErrorClose.setOnClickListener { finish() }
    return true
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent != null) {
      handleOpenChat(intent = intent)
    }
  }

  /**
   * When the open-chat flag is set, a chatId wins: with an Action, the chat is opened carrying
   * that action and message id, otherwise as a plain user chat. Next comes a workflow entry, and
   * otherwise a new chat with the preset message. Without the flag, the first lounge visit is
   * recorded, and if a quick-publish state exists the main chat is opened without a result code.
   */
  private fun handleOpenChat(intent: Intent) {
    val loungeVisited = GlobalStore.get().loungeVisited.get()
    val mainChatId = UserStore.get().user.get()?.mainChatId
    val hasAlfQuickPublish = FeatureStore.get().alfQuickPublishState.get() != null

    val openChatId = intent.getStringExtra("chatId")
    val workflowId = intent.getStringExtra("workflowId")
    val enteredFromOpenWorkflow = intent.getBooleanExtra("EXTRA_ENTERED_FROM_OPEN_WORKFLOW", false)
    val chatPresetMessage = intent.getStringExtra("chatPresetMessage")
    // The typed getParcelableExtra overload exists only from API 33, so older devices use the
    // untyped one.
    val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableExtra("EXTRA_ACTION", Action::class.java)
    } else {
      intent.getParcelableExtra<Action>("EXTRA_ACTION")
    }
    val messageId = intent.getStringExtra("EXTRA_MESSAGE_ID")
    fromOpenChat = intent.getBooleanExtra("handleOpenChat", false)

    if (fromOpenChat) {
      when {
        openChatId != null -> {
          if (action != null) {
            ChatUtils.createChatActivityIntent(this, page)
              .putExtra("chatId", openChatId)
              .putExtra("EXTRA_MESSAGE_ID", messageId)
              .putExtra("EXTRA_ACTION", action)
              .setTransition(Transition.NONE)
              .startActivityForResult(21)
          } else {
            startChat(ChatContentType.USER_CHAT, chatId = openChatId, Transition.NONE)
          }
        }
        enteredFromOpenWorkflow -> {
          ChatUtils.createChatActivityIntent(this, page)
            .putExtra("workflowId", workflowId)
            .putExtra("EXTRA_ENTERED_FROM_OPEN_WORKFLOW", true)
            .putExtra("chatPresetMessage", chatPresetMessage)
            .setTransition(Transition.NONE)
            .startActivityForResult(21)
        }
        else -> {
          startNewChat(Transition.NONE, chatPresetMessage)
        }
      }
    } else {
      if (!loungeVisited) {
        GlobalStore.get().loungeVisited.set(true)
        if (hasAlfQuickPublish) {
          ChatUtils.createChatActivityIntent(this, page)
            .putExtra("chatId", mainChatId)
            .setTransition(Transition.NONE)
            .startActivity()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()

    (currentTabView as? TabScreenView<*>)?.resume()
  }

  override fun onPause() {
    super.onPause()

    // Every tab is paused, not just the current one, so no background tab stays active.
    binding.chPagerScreen.children.forEach { view ->
      (view as? TabScreenView<*>)?.pause()
    }
    // Only sent when the lounge is really leaving, not when a chat activity simply covers it.
    if (isFinishing) {
      com.dordavel.channel.plugin.android.global.Action.invoke(ActionType.MESSENGER_CLOSED)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Back from a chat opened by the lounge: initialize the first tab
    if (requestCode == 21) {
      (binding.chPagerScreen.getChildAt(0) as? TabScreenView<*>)?.initialize()
      fromOpenChat = false
    }

    // Result 22 from a chat means a new chat should be started.
    if (requestCode == 21 && resultCode == 22) {
      startNewChat(Transition.NONE)
    }

    // Result 23 swaps the lounge for the returned error state, shows the close button and hides
    // the tab bar. With no error state extra, the method returns here.
    if (requestCode == 21 && resultCode == 23) {
      val errorState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        data?.getSerializableExtra("errorState", ErrorState::class.java)
      } else {
        data?.getSerializableExtra("errorState") as? ErrorState
      }
      errorState?.run {
        binding.chLoaderLounge.setState(this)
        binding.chButtonLoungeErrorClose.visibility = View.VISIBLE
        binding.chNavigationTab.visibility = View.GONE
      } ?: return
    }

    // File chooser results reach the home screen only if it is the current tab; otherwise they are
    // dropped.
    if (requestCode == 4000) {
      (currentTabView as? HomeScreenView)?.handleFileUploadIntent(resultCode, data)
    }
  }

  /**
   * Errors with HTTP 401 or 422 hide the tab bar, other errors leave it as it is, and any
   * non-error state shows it.
   */
  override fun setNavigationTabVisibility(loadState: LoadState<*>) {
    if (loadState is ErrorState) {
      when ((loadState.throwable as? RetrofitException)?.httpStatus) {
        HttpStatus.UNAUTHORIZED, HttpStatus.UNPROCESSABLE_ENTITY -> binding.chNavigationTab.visibility = View.GONE
        else -> {}
      }
      return
    }
    binding.chNavigationTab.visibility = View.VISIBLE
  }

  override fun updateLoungeDataState(state: LoungeBundleState) {
    // Chat opening waits for the first Idle lounge data, and then uses the activity's launch
    // intent.
    if (isLoungeInit.not() && state is LoungeBundleState.Idle) {
      isLoungeInit = true
      handleOpenChat(intent)
    }

    // Only the first HomeScreenView child receives the state.
    binding.chPagerScreen
      .children
      .filterIsInstance<HomeScreenView>()
      .firstOrNull()
      ?.updateLoungeDataState(state)
  }

  /**
   * Created once and reused, so showConstraintError can add and later remove the same instance.
   */
  private val errorView by lazy {
    ChFullScreenErrorView(this).apply {
      setState(ChFullScreenErrorView.State(state = ChannelErrorView.State.UnAvailableChannel, showCloseButton = true))
      setOnCloseButtonClickListener {
        finish()
      }
    }
  }

  override fun showConstraintError(show: Boolean) {
    if (show) {
      // CLEAR_TOP with SINGLE_TOP brings the existing lounge to the top, removing activities above
      // it such as an open chat, and delivers the intent through onNewIntent. The error view then
      // covers the root.
      IntentUtils.setNextActivity(this, LoungeActivity::class.java)
        .setTransition(Transition.NONE)
        .setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .startActivity()

      binding.root.addView(errorView)
    } else {
      // Lifting the constraint finishes this instance and starts a fresh lounge, so the screen is
      // rebuilt from scratch.
      finish()

      IntentUtils.setNextActivity(this, LoungeActivity::class.java)
        .setTransition(Transition.NONE)
        .startActivity()

      binding.root.removeView(errorView)
    }
  }

  override fun refreshLoungeData() {
    presenter.fetchLoungeData()
  }

  override fun showFileChooser(intent: Intent) {
    startActivityForResult(intent, 4000)
  }

  override fun switchTab(type: LoungeScreenType) {
    // The ordinal works as a position because the tab bar was filled from
    // LoungeScreenType.values() in declaration order. Its selection listener then moves the pager.
    binding.chNavigationTab.setPage(type.ordinal)
  }

  // onPause sends MESSENGER_CLOSED as the activity finishes.
  override fun onCloseButtonClick() {
    finish()
  }

  override fun startChat(
    contentType: ChatContentType,
    chatId: String,
    transition: Transition,
  ) {
    // Only USER_CHAT opens anything; any other content type is ignored.
    if (contentType == ChatContentType.USER_CHAT) {
      ChatUtils.createChatActivityIntent(this, page)
        .putExtra("chatId", chatId)
        .setTransition(transition)
        .startActivityForResult(21)
    }
  }

  override fun startNewChat(transition: Transition) {
    startNewChat(transition, chatPresetMessage = null)
  }

  /**
   * The preset message is put as an extra even when it is null, and the chat starts with request
   * code 21 so its result returns to onActivityResult.
   */
  private fun startNewChat(transition: Transition, chatPresetMessage: String?) {
    ChatUtils.createChatActivityIntent(this, page)
      .putExtra("chatPresetMessage", chatPresetMessage)
      .setTransition(transition)
      .startActivityForResult(21)
  }
}
