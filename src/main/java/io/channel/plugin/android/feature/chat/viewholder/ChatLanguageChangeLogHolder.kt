/*
 * Builds the text of a chat log row about switching the conversation language, either a finished
 * notice or a suggestion the user can act on. bind picks the variant from item.isConfirm. The
 * suggestion path fills a localized template's {from} and {to} tokens through
 * replaceTokenWithSpan, then appends a bold action text. Both clickable parts come from
 * createClickableSpan and report to the listener: false for the translate link and true for the
 * confirm action. The text view gets LinkMovementMethod at construction so those spans can receive
 * taps.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnMessageLanguageChangeActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.databinding.ChPluginItemMessageLanguageChangeBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseViewHolder

class ChatLanguageChangeLogHolder(
    binding: ChPluginItemMessageLanguageChangeBinding,
    private val onMessageLanguageChangeActionListener: OnMessageLanguageChangeActionListener?,
) : BaseViewHolder<ChPluginItemMessageLanguageChangeBinding>(binding) {

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            onMessageLanguageChangeActionListener: OnMessageLanguageChangeActionListener?,
        ): ChatLanguageChangeLogHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ChatLanguageChangeLogHolder(
                ChPluginItemMessageLanguageChangeBinding.inflate(inflater, parent, false),
                onMessageLanguageChangeActionListener,
            )
        }
    }

    init {
        // Without a link movement method a TextView does not dispatch touches to ClickableSpans,
        // so neither the translate link nor the confirm action would respond.
        binding.root.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun createLanguageSuggestionText(item: ChatLanguageChangeLogItem): CharSequence {
        val spanFilledText = SpannableStringBuilder(ResUtils.getString(context, "ch.language_conversion.suggestion"))
        replaceTokenWithSpan(
            spanFilledText,
            "{from}",
            ResUtils.getString(context, item.actualCurrentLanguageName)
        )

        // These spans are applied together over the {to} replacement: the underlined clickable
        // translate span and, when the drawable loads, the icon.
        val spans = mutableListOf<Any>()

        val translateSpan = createClickableSpan(
            true,
            R.color.ch_txt_black_dark
        ) {
            onMessageLanguageChangeActionListener?.onLanguageChangeClick(false)
        }
        spans.add(translateSpan)

        ResourcesCompat.getDrawable(context.resources, R.drawable.ch_icon_translate, null)?.let { iconDrawable ->
            val iconSize = Utils.dpToPx(16f).toInt()
            // Tinting with the text view's color list keeps the icon the same color as the
            // surrounding text, including its state-dependent colors.
            iconDrawable.setTintList(binding.root.textColors)
            iconDrawable.setBounds(0, 0, iconSize, iconSize)
            spans.add(ImageSpan(iconDrawable))
        }

        // The leading space is the character the ImageSpan draws over. For " French" inserted at
        // index 10, the icon covers 10..11 and the clickable span covers 10..17, so the icon sits
        // before the name and both are tappable.
        val expectedChangeLanguageName = " " + item.expectedChangeLanguageName
        replaceTokenWithSpan(
            stringBuilder = spanFilledText,
            token = "{to}",
            text = expectedChangeLanguageName,
            spans = spans
        )

        return spanFilledText
    }

    private fun createLanguageChangeCompleteText(item: ChatLanguageChangeLogItem): CharSequence {
        val original = ResUtils.getString(context, "ch.language_conversion.complete")
        // Returns a plain string with no spans, so the completed notice has no clickable part.
        return original.replace("{to}", item.expectedChangeLanguageName)
    }

    private fun createLanguageConfirmText(): CharSequence {
        val originalText = ResUtils.getString(context, "ch.language_conversion.action")
        // Both spans cover the whole action text: bold weight, plus a clickable span without
        // underline that reports confirmation.
        return SpannableStringBuilder(originalText).apply {
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                createClickableSpan(false, R.color.ch_txt_black_darker) {
                    onMessageLanguageChangeActionListener?.onLanguageChangeClick(true)
                },
                0,
                this.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    fun bind(item: ChatLanguageChangeLogItem) {
        val messageSpanTextBuilder = SpannableStringBuilder()

        // A confirmed change shows only the completion notice. Otherwise the suggestion and the
        // action are joined by a single space so they read as one sentence.
        if (item.isConfirm) {
            messageSpanTextBuilder.append(createLanguageChangeCompleteText(item))
        } else {
            messageSpanTextBuilder.append(createLanguageSuggestionText(item))
            messageSpanTextBuilder.append(" ")
            messageSpanTextBuilder.append(createLanguageConfirmText())
        }

        // Assigning a fresh builder on each bind replaces any spans from the item a recycled
        // holder showed before.
        binding.root.text = messageSpanTextBuilder
    }


    private fun createClickableSpan(
        showUnderline: Boolean,
        @ColorRes colorId: Int,
        onClickAction: () -> Unit,
    ): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickAction()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The color is looked up each time the span is drawn and replaces the default link
                // color set by super; the underline follows the flag.
                ds.color = ResUtils.getThemedColor(context, colorId)
                ds.isUnderlineText = showUnderline
            }
        }
    }

    // Replaces the first occurrence of the token; image spans cover only the first replaced character
    private fun replaceTokenWithSpan(
        stringBuilder: SpannableStringBuilder,
        token: String,
        text: String,
        spans: List<Any> = emptyList(),
    ) {
        // Offsets are taken before replacing. With "{to}" at 10 and a 7-character text, tokenEnd
        // is 14 and textEnd is 17, which is where the replacement ends once the builder shifts.
        val start = stringBuilder.indexOf(token)
        val tokenEnd = start + token.length
        val textEnd = start + text.length
        stringBuilder.replace(start, tokenEnd, text)
        spans.forEach { span ->
            if (span is ImageSpan) {
                stringBuilder.setSpan(span, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                stringBuilder.setSpan(span, start, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }


}
