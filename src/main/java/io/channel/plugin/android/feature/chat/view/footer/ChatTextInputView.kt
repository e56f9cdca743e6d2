/*
 * A chat footer view that holds the text field, its action buttons and an AI information label,
 * and passes input on to listeners and the socket. Each text change decides which of the attach,
 * send and command buttons show, tells the typing listener, sends a start or stop typing event,
 * and saves the draft for the current user chat. While the front Alf stop button is visible, it
 * hides the other three buttons. initUserChat has to run before typing events or drafts happen,
 * because both are skipped while userChatId is null. Detaching cancels the pending stop timer and
 * sends a final stop event.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.PathInterpolator

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.databinding.ChPluginChatTextInputBinding
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.io.Keyboard
import com.dordavel.channel.plugin.android.util.lang.StringUtils
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

import io.channel.libs.blurview.RenderScriptBlur
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.selector.ColorSelector
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.TypingTextSaveStore

import java.util.concurrent.TimeUnit

import rx.android.schedulers.AndroidSchedulers

class ChatTextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView<ChPluginChatTextInputBinding>(
    context,
    attrs
) {

    /**
     * Pending 15-second timer that sends the stop typing event; each new edit replaces it, and it
     * is also cleared on detach.
     */
    private var typingSubscription: Subscription? = null
    /**
     * Set only once, by initUserChat; while it is null the watcher sends no typing events and
     * saves no drafts.
     */
    private var userChatId: String? = null
    var chatInteractionActionListener: ChatTextInputActionListener? = null
    var chatInputStateChangedListener: ChatInputStateChangedListener? = null
    /**
     * The command button can show only when this is true, the field is empty and the stop button
     * is gone.
     */
    private var commandButtonAvailable: Boolean = false
    /**
     * Gets true whenever the raw text is non-empty, trailing whitespace included.
     */
    var typingListener: TypingListener? = null

    override fun initBinding(): ChPluginChatTextInputBinding {
        return ChPluginChatTextInputBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )
    }

    init {
        binding.chTextChatAiInformation.text = ResUtils.getString(context, "ch.alf.information")

        // The cast means this view must be built with an Activity context; the blur samples that
        // activity's content root, and auto update keeps it following what scrolls behind.
        binding.chLayoutChatInputBackground
            .setupWith((context as Activity).findViewById<ViewGroup>(android.R.id.content))
            .setBlurAlgorithm(RenderScriptBlur(context))
            .setBlurRadius(15f)
            .setBlurAutoUpdate(true)
            .setHasFixedTransformationMatrix(false)

        binding.chButtonChatInputAttach.setOnClickListener {
            chatInteractionActionListener?.onAttachmentButtonClick()
        }

        binding.chButtonChatInputFrontAlfStop.setOnClickListener {
            // Hiding the stop button afterwards brings back attach, send or command according to
            // the current text.
            chatInteractionActionListener?.onCancelFrontAlf()
            setFrontAlfButtonStatus(false)
        }

        binding.chButtonChatInputSend.setOnClickListener {
            // Only text that is still non-empty after stripEnd reaches onSendClick; the field is
            // cleared whether or not anything was sent.
            val text = StringUtils.stripEnd(binding.chEditChatInput.getString(), null)
            if (!TextUtils.isEmpty(text)) {
                chatInteractionActionListener?.onSendClick(text)
            }
            binding.chEditChatInput.setText("")
        }

        // The send and stop buttons share one submit colour pair, so they always look alike.
        ColorSelector.bindFormSubmitButtonColorSet(context) { (contentColorSpec, backColorSpec) ->
            binding.chButtonChatInputSend.backColor = backColorSpec
            binding.chButtonChatInputSend.contentColor = contentColorSpec
            binding.chButtonChatInputFrontAlfStop.backColor = backColorSpec
            binding.chButtonChatInputFrontAlfStop.contentColor = contentColorSpec
        }.bind(this)

        binding.chEditChatInput.setWatchedTextChangedListener {
            // This ignores trailing whitespace, but the command button check and the typing
            // callback use the raw text. For input "  ", attach shows, send and command hide, and
            // typing is reported as true.
            val isTextEmpty = TextUtils.isEmpty(StringUtils.stripEnd(it, null))

            with(binding.chButtonChatInputAttach) {
                // A visible stop button forces all three buttons to stay hidden, whatever the
                // text.
                if (isTextEmpty && binding.chButtonChatInputFrontAlfStop.isGone) {
                    isVisible = true
                } else {
                    isGone = true
                }
            }

            with(binding.chButtonChatInputSend) {
                if (!isTextEmpty && binding.chButtonChatInputFrontAlfStop.isGone) {
                    isVisible = true
                } else {
                    isGone = true
                }
            }

            with(binding.chButtonChatInputCommand) {
                if (binding.chEditChatInput.isEmpty() && commandButtonAvailable && binding.chButtonChatInputFrontAlfStop.isGone) {
                    isVisible = true
                } else {
                    isGone = true
                }
            }

            typingListener?.onTypingStateChange(!TextUtils.isEmpty(it))

            userChatId?.let { userChatId ->
                removeTypingSubscription()

                if (!TextUtils.isEmpty(it)) {
                    SocketManager.get().typing(Typing.create("start", userChatId))
                    // Sends a stop event when no further input arrives within 15 seconds
                    typingSubscription = Observable.timer(15, TimeUnit.SECONDS)
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            SocketManager.get().typing(Typing.create("stop", userChatId))
                        }
                } else {
                    SocketManager.get().typing(Typing.create("stop", userChatId))
                }

                // Drafts are saved only while the view is shown, so changes made while it is
                // hidden leave the stored draft as it was.
                if (isShown) {
                    TypingTextSaveStore.get().run {
                        savedInputModes.upsert(userChatId to InputMode.Text)
                        savedTexts.upsert(userChatId to it)
                    }
                }
            }
            // Called on every change, even before a user chat id is set.
            chatInputStateChangedListener?.onChatInputStateChanged(it)
        }

        binding.chButtonChatInputCommand.setOnClickListener {
            // Inserts at index 0 and keeps any text already there; since the button only shows on
            // an empty field, the field usually ends up as just "/".
            binding.chEditChatInput.text?.replace(0, 0, "/")
        }
    }

    private fun removeTypingSubscription() {
        // Only a subscription that is still active is cancelled and nulled.
        typingSubscription?.takeUnless { it.isUnsubscribed() }
            ?.let {
                it.unsubscribe()
                typingSubscription = null
            }
    }

    private fun setAiInformationHidingAnimation(
        animator: ViewPropertyAnimator,
        height: Float
    ): ViewPropertyAnimator {
        // Both views slide down by the label height over 300 ms on the same ease curve, so they
        // move together.
        return animator
            .setDuration(300)
            .translationY(height)
            .setInterpolator(PathInterpolator(0.3f, 0f, 0f, 1f))
    }

    fun closeKeyboard() {
        Keyboard.close(context, binding.chEditChatInput)
    }

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    fun initUserChat(userChatId: String) {
        // Only the first id is taken; later calls with any id are ignored. A saved draft is
        // restored only into an empty field, so text already typed is kept.
        if (this.userChatId == null) {
            this.userChatId = userChatId
            if (binding.chEditChatInput.isEmpty()) {
                TypingTextSaveStore.get().savedTexts[userChatId]?.second?.let {
                    binding.chEditChatInput.setText(it)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels the timer so no late stop fires after detach, then sends stop at once.
        removeTypingSubscription()
        userChatId?.let {
            SocketManager.get().typing(Typing.create("stop", it))
        }
    }

    fun requestTextInputFocus() {
        binding.chEditChatInput.requestFocus()
        // Opening the keyboard in a post lets the focus request settle first.
        binding.chEditChatInput.post {
            Keyboard.open(context, binding.chEditChatInput)
        }
    }

    fun setAiInformation(visible: Boolean) {
        if (visible) {
            // A running hide is cancelled first, so its end handler doesn't hide the label again.
            binding.chLayoutChatInputContent.animate().cancel()
            binding.chTextChatAiInformation.animate().cancel()
            binding.chTextChatAiInformation.visibility = VISIBLE
        } else {
            // The label height is the distance both the content and the label travel.
            val height = binding.chTextChatAiInformation.height.toFloat()
            // The hide is skipped while the label has transient state.
            if (binding.chTextChatAiInformation.hasTransientState()) return
            if (binding.chTextChatAiInformation.isVisible) {
                setAiInformationHidingAnimation(
                    binding.chLayoutChatInputContent.animate(),
                    height
                ).setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Content translation goes back to 0 once the label is gone, so the
                            // content sits at its laid-out place.
                            binding.chLayoutChatInputContent.translationY = 0f
                        }
                    }
                ).start()
                setAiInformationHidingAnimation(
                    binding.chTextChatAiInformation.animate(),
                    height
                ).setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The label is hidden before its translation resets, so a later show
                            // starts from its normal spot.
                            binding.chTextChatAiInformation.visibility = GONE
                            binding.chTextChatAiInformation.translationY = 0f
                        }
                    }
                ).start()
            }
        }
    }

    fun setCommandButtonAvailable(commandButtonAvailable: Boolean) {
        this.commandButtonAvailable = commandButtonAvailable

        with(binding.chButtonChatInputCommand) {
            // This is the same visibility rule the text watcher uses, applied at once to the
            // current text.
            if (binding.chEditChatInput.isEmpty() && commandButtonAvailable && binding.chButtonChatInputFrontAlfStop.isGone) {
                isVisible = true
            } else {
                isGone = true
            }
        }
    }

    fun setFrontAlfButtonStatus(visible: Boolean) {
        // Hiding a stop button that is already gone does nothing, so the other buttons keep their
        // state.
        if (binding.chButtonChatInputFrontAlfStop.isGone && !visible) return

        if (visible) {
            binding.chButtonChatInputFrontAlfStop.visibility = VISIBLE
            binding.chButtonChatInputAttach.visibility = GONE
            binding.chButtonChatInputSend.visibility = GONE
            binding.chButtonChatInputCommand.visibility = GONE
        } else {
            if (!visible) {
                binding.chButtonChatInputFrontAlfStop.visibility = GONE
                // This uses the raw text, unlike the watcher. For "  ", send shows here, but the
                // next edit would hide it again.
                val shouldShowInitialButtons = binding.chEditChatInput.isEmpty()

                with(binding.chButtonChatInputAttach) {
                    if (shouldShowInitialButtons) isVisible = true else isGone = true
                }
                with(binding.chButtonChatInputSend) {
                    if (!shouldShowInitialButtons) isVisible = true else isGone = true
                }
                with(binding.chButtonChatInputCommand) {
                    if (shouldShowInitialButtons && commandButtonAvailable) isVisible = true else isGone = true
                }
            }
        }
    }

    fun setHintText(hintText: String) {
        binding.chEditChatInput.hint = hintText
    }

    fun setText(text: String) {
        binding.chEditChatInput.setText(text)
        // Puts the cursor after the inserted text.
        binding.chEditChatInput.setSelection(text.length)
    }
}
