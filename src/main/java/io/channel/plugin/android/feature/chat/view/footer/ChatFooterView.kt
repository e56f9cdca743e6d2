package io.channel.plugin.android.feature.chat.view.footer

import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.activity.chat.listener.TypingListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.dordavel.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.util.ResUtils
import com.google.android.flexbox.FlexboxLayoutManager
import io.channel.plugin.android.feature.chat.ChatActivity
import io.channel.plugin.android.feature.chat.command.input.CommandPlaceHolderView
import io.channel.plugin.android.feature.chat.command.input.CommandPlaceholderType
import io.channel.plugin.android.feature.chat.command.overlay.command_list.CommandOverlayAdapter
import io.channel.plugin.android.feature.chat.command.overlay.parameter.CommandParameterOverlayAdapter
import io.channel.plugin.android.feature.chat.command.overlay.parameter.CommandParameterOverlayItemDecoration
import io.channel.plugin.android.model.api.Command
import io.channel.plugin.android.model.api.ParamDefinition

/**
 * The chat screen's footer: the text input of the screen's chat and, above it, the command overlay. While the
 * input starts with "/" the overlay lists the app's commands that match; a picked command shows its parameters
 * and the placeholder in place of the input; a tapped parameter's value is typed in the placeholder, and Done has
 * the screen run the command. Sent text goes to the screen, which posts it; the stop button shows while the AI
 * agent answers in the chat. A new chat (no id yet) keeps no draft and sends no typing.
 */
class ChatFooterView(private val screen: ChatActivity) : LinearLayout(screen) {
    val textInput = ChatTextInputView(screen)
    val placeholder = CommandPlaceHolderView(screen)
    private val commandList = RecyclerView(screen)
    private val parameterList = RecyclerView(screen)
    private val commandAdapter = CommandOverlayAdapter { pick(it) }
    private val parameterAdapter = CommandParameterOverlayAdapter { pickParameter(it) }
    private var commands: List<Command> = emptyList()
    private val values = LinkedHashMap<String, Any>() // parameter name -> typed value

    /** The command being composed; null while the text input shows. */
    var pickedCommand: Command? = null
        private set

    init {
        orientation = VERTICAL
        commandList.layoutManager = LinearLayoutManager(screen)
        commandList.adapter = commandAdapter
        parameterList.layoutManager = FlexboxLayoutManager(screen)
        parameterList.addItemDecoration(CommandParameterOverlayItemDecoration(screen))
        parameterList.adapter = parameterAdapter
        for (view in listOf(commandList, parameterList, placeholder, textInput)) {
            view.isGone = view !== textInput
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        textInput.chatInteractionActionListener = object : ChatTextInputActionListener {
            override fun onAttachmentButtonClick() = screen.openAttachmentPicker()

            override fun onCancelFrontAlf() {
                screen.chatId?.let { Api.cancelAlf(it).call().bind(textInput) }
            }

            override fun onSendClick(text: String?) {
                text?.let(screen::sendText)
            }
        }
        textInput.chatInputStateChangedListener = ChatInputStateChangedListener { showCommands(it) }
        screen.chatId?.let(textInput::initUserChat)
        placeholder.onBackspacePressListener = { pickedCommand?.let { closeCommand("/" + it.name) } }
        placeholder.onDoneClick = {
            pickedCommand?.let { command ->
                keepValue()
                val inputValue = placeholder.text.ifEmpty { null }
                val params = values.toMap()
                closeCommand("")
                screen.runCommand(command, inputValue, params)
            }
        }
        Api.getApps().call { response ->
            commands = response.commands
            textInput.setCommandButtonAvailable(commands.isNotEmpty())
        }.bind(textInput)
        RxBus.bind<Message>({ message ->
            if (message.chatId == screen.chatId) when {
                message.alfThread?.completed == true -> textInput.setFrontAlfButtonStatus(false)
                message.alfThreadMsg -> textInput.setFrontAlfButtonStatus(true)
            }
        }, textInput)
    }

    private fun showCommands(text: String) {
        val shown = if (text.startsWith("/")) commands.filter { it.name.startsWith(text.drop(1)) } else emptyList()
        commandAdapter.submitList(shown)
        commandList.isGone = shown.isEmpty()
    }

    /** An AI-handled chat: the input asks the AI agent, and its notice shows while nothing is typed. */
    fun showAiAgent() {
        textInput.setHintText(ResUtils.getString(context, "ch.alf.input_placeholder"))
        textInput.setAiInformation(true)
        textInput.typingListener = TypingListener { textInput.setAiInformation(!it) }
    }

    private fun pick(command: Command) {
        pickedCommand = command
        values.clear()
        placeholder.parameter = null
        val parameters = command.paramDefinitions.orEmpty()
        parameterAdapter.submitList(parameters)
        placeholder.setState(
            when {
                parameters.any { it.required } -> CommandPlaceholderType.ExistRequired
                parameters.isNotEmpty() -> CommandPlaceholderType.ExistParameter
                else -> CommandPlaceholderType.ExecuteDirectly
            }
        )
        commandList.isGone = true
        textInput.isGone = true
        parameterList.isGone = parameters.isEmpty()
        placeholder.isVisible = true
        placeholder.requestPlaceholderFocus()
    }

    /** The value typed for the parameter picked before, kept; then [parameter]'s is typed. */
    private fun pickParameter(parameter: ParamDefinition) {
        keepValue()
        placeholder.parameter = parameter
        placeholder.requestPlaceholderFocus()
    }

    private fun keepValue() {
        val parameter = placeholder.parameter ?: return
        if (placeholder.text.isNotEmpty()) values[parameter.name] = placeholder.text
    }

    /** Back to the text input, holding [text]. */
    private fun closeCommand(text: String) {
        pickedCommand = null
        placeholder.parameter = null
        parameterList.isGone = true
        placeholder.isGone = true
        textInput.isVisible = true
        textInput.setText(text)
    }
}
