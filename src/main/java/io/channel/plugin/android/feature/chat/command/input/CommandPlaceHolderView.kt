package io.channel.plugin.android.feature.chat.command.input

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewChatCommandPlaceholderBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.extension.bind
import io.channel.plugin.android.model.api.ParamDefinition
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.toast.Toast
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import java.util.concurrent.TimeUnit
import rx.subjects.PublishSubject

/**
 * The edit field is only a placeholder until a parameter is picked: then it takes that parameter's
 * value. Otherwise typed text never stays in it, and focus, backspace and the Done action go to the
 * listeners.
 */
class CommandPlaceHolderView(context: Context): BaseView<ChViewChatCommandPlaceholderBinding>(context) {

    var onBackspacePressListener: (() -> Unit)? = null
    var onPlaceholderFocusedListener: (() -> Unit)? = null
    var onDoneClick: (() -> Unit)? = null

    private val subject = PublishSubject.create<Unit>()

    /** The parameter whose value is typed here; null while the field is only a placeholder. */
    var parameter: ParamDefinition? = null
        set(value) {
            field = value
            binding.chEditCommandPlaceholder.setText("")
            value?.let { binding.chEditCommandPlaceholder.hint = it.name }
        }

    /** What is typed for the picked parameter. */
    val text: String
        get() = binding.chEditCommandPlaceholder.text.toString()

    init {
        // Without a picked parameter typed text is not kept: clear it and signal the typing attempt
        binding.chEditCommandPlaceholder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (parameter == null && !editable.isNullOrEmpty()) {
                    // Clearing the text calls afterTextChanged again with empty text. The
                    // emptiness check stops that second call from looping or signalling twice.
                    binding.chEditCommandPlaceholder.setText("")
                    subject.onNext(Unit)
                }
            }
        })
        binding.chEditCommandPlaceholder.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus) {
                onPlaceholderFocusedListener?.invoke()
            }
        }
        binding.chEditCommandPlaceholder.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && text.isEmpty()) {
                onBackspacePressListener?.invoke()
                // A backspace down event on an empty field is consumed; in a typed value it deletes
                // as usual. Key-up events and other keys fall through as unhandled.
                return@setOnKeyListener true
            }
            false
        }
        binding.chEditCommandPlaceholder.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    onDoneClick?.invoke()
                    // Only IME_ACTION_DONE is consumed. Other editor actions return false and keep
                    // their default handling.
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Show the typing-attempt toast at most once per throttle window
        subject
            .throttleFirst(3000L, TimeUnit.MILLISECONDS)
            .subscribe {
                // With a 3000 ms window, attempts at 0 s, 1 s and 3.5 s show toasts at 0 s and 3.5
                // s only.
                Toast.show(
                    context,
                    ResUtils.getString(context, "ch.command_input.toast.typing_attempt"),
                    Toast.Image(
                        R.drawable.ch_icon_arrow_hook_left_up,
                        ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light)
                    )
                )
            }
            .bind(this)
    }

    fun requestPlaceholderFocus() {
        binding.chEditCommandPlaceholder.requestFocus()
    }

    /**
     * Only the hint text changes, picked by a string key for each state.
     */
    fun setState(state: CommandPlaceholderType) {
        binding.chEditCommandPlaceholder.hint = ResUtils.getString(
            context,
            when (state) {
                CommandPlaceholderType.ExistRequired -> "ch.command_input.placeholder.add_required_parameters"
                CommandPlaceholderType.ExistParameter -> "ch.command_input.placeholder.add_optional_parameters"
                CommandPlaceholderType.ExecuteDirectly -> "ch.command_input.placeholder.execute_with_button"
            }
        )
    }

    override fun initBinding(): ChViewChatCommandPlaceholderBinding {
        return ChViewChatCommandPlaceholderBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
