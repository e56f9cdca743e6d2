/*
 * Renders one chat as a home-screen card. setItem stores the chat id, fills the inner chat row,
 * picks the input button's placeholder key by whether the message is AI, and shows a manager
 * working-state row built from the chat's operation data. Clicks on the row or the input button,
 * and long clicks on the row, report the stored id through the two callback properties, which the
 * owner assigns.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.databinding.ChViewMainChatCardBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.selector.bindChatOperation

@SuppressLint("ViewConstructor")
internal class MainChatCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewMainChatCardBinding>(context, attrs, defStyleAttr = defStyleAttr) {

    override val bindingLifecycle: BindingLifecycle get() = BindingLifecycle.VIEW

    init {
        // The listeners read chatId only when tapped, so taps before setItem find it null and do
        // nothing. The long-click listener returns true, so the long press is consumed even then.
        binding.chViewMainChat.setOnClickListener {
            chatId?.let(onChatClick)
        }
        binding.chViewMainChat.setOnLongClickListener {
            chatId?.let(onChatLongClick)
            true
        }
        binding.chButtonMessageInputView.setOnClickListener {
            chatId?.let(onChatClick)
        }
    }

    private var chatId: String? = null
    var onChatClick: (chatId: String) -> Unit = { }
    var onChatLongClick: (chatId: String) -> Unit = { }

    fun setItem(messageItem: ChatMessageContentItem) {
        chatId = messageItem.chatId
        binding.chViewMainChat.setItem(messageItem)
        binding.chButtonMessageInputView.setButtonTextKey(
            if (messageItem.isAi) "ch.alf.input_placeholder" else "ch.message_input.placeholder",
        )
        // The callback gets a nullable operation value, and null hides the working-state row.
        // Otherwise the state comes from State.create with inBusinessHours false, an empty manager
        // list, hidden false and visible true. So this call yields Alf when the handling type is
        // "alf", and otherwise IconType or an out-of-operation case, never ManagersType or Hidden.
        messageItem.userChat.bindChatOperation {
            binding.chViewMainChatManagerWorkingState.run {
                if (it == null) {
                    isVisible = false
                    return@bindChatOperation
                }
                isVisible = true
                setState(
                    ManagerWorkingStateView.State.create(
                        inBusinessHours = false,
                        inOperation = it.inOperation,
                        expectedResponseDelay = ExpectedResponseDelay.fromValue(it.expectedResponseDelay),
                        awayOption = AwayOption.fromValue(it.awayOption),
                        nextOperatingAt = it.nextOperatingAt,
                        operator = emptyList(),
                        isAlf = messageItem.userChat.handlingType == "alf",
                        hidden = false,
                        visible = true
                    )
                )
            }
        }.bind(this)
    }

    override fun initBinding(): ChViewMainChatCardBinding =
        ChViewMainChatCardBinding.inflate(LayoutInflater.from(context), this, true)
}
