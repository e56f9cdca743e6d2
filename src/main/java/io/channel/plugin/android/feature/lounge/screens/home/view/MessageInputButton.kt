/*
 * A small input-style button whose only logic is its label. setButtonTextKey passes a text key,
 * not literal text, to the inner text view; MainChatCardView chooses between an AI placeholder key
 * and the regular message-input placeholder key.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewMessageInputButtonBinding
import io.channel.plugin.android.base.view.BaseView

@SuppressLint("ViewConstructor")
internal class MessageInputButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewMessageInputButtonBinding>(context, attrs, defStyleAttr = defStyleAttr) {

    fun setButtonTextKey(textKey: String) {
        binding.chTextButtonStartNewChat.setTextKey(textKey)
    }

    override fun initBinding(): ChViewMessageInputButtonBinding =
        ChViewMessageInputButtonBinding.inflate(LayoutInflater.from(context), this, true)
}
