/*
 * Icon choices for the channel button, each resolving to a drawable resource ID through a function
 * of one Boolean. Only Channel reads that Boolean; every other entry returns its one fixed
 * drawable whatever is passed.
 */
package io.channel.plugin.android.open.enumerate

import com.dordavel.channel.plugin.android.R

/**
 * The resolver is a function rather than a constant, so an entry can choose its drawable when
 * called. Its result is nullable, though each entry here returns a resource.
 */
enum class ChannelButtonIcon(val drawableResId: (Boolean) -> Int?) {
    /**
     * hexTextColored true picks ch_icon_channel; false picks ch_icon_channel_filled.
     */
    Channel(
        drawableResId = { hexTextColored: Boolean ->
            if (hexTextColored) {
                R.drawable.ch_icon_channel
            } else {
                R.drawable.ch_icon_channel_filled
            }
        }
    ),
    ChatBubbleFilled(drawableResId = { R.drawable.ch_icon_chat_bubble_filled_gradient }),
    ChatProgressFilled(drawableResId = { R.drawable.ch_icon_chat_progress_filled_gradient }),
    ChatQuestionFilled(drawableResId = { R.drawable.ch_icon_chat_question_filled_gradient }),
    ChatLightningFilled(drawableResId = { R.drawable.ch_icon_chat_lightning_filled_gradient }),
    ChatBubbleAltFilled(drawableResId = { R.drawable.ch_icon_chat_bubble_alt_filled_gradient }),
    SmsFilled(drawableResId = { R.drawable.ch_icon_sms_filled_gradient }),
    CommentFilled(drawableResId = { R.drawable.ch_icon_comment_filled_gradient }),
    SendForwardFilled(drawableResId = { R.drawable.ch_icon_send_forward_filled_gradient }),
    HelpFilled(drawableResId = { R.drawable.ch_icon_help_filled_gradient }),

    /**
     * From here to the end, entries map to the non-filled *_gradient drawables instead of the
     * *_filled_gradient ones.
     */
    ChatProgress(drawableResId = { R.drawable.ch_icon_chat_progress_gradient }),
    ChatQuestion(drawableResId = { R.drawable.ch_icon_chat_question_gradient }),
    ChatBubbleAlt(drawableResId = { R.drawable.ch_icon_chat_bubble_alt_gradient }),
    Sms(drawableResId = { R.drawable.ch_icon_sms_gradient }),
    Comment(drawableResId = { R.drawable.ch_icon_comment_gradient }),
    SendForward(drawableResId = { R.drawable.ch_icon_send_forward_gradient }),
    Communication(drawableResId = { R.drawable.ch_icon_communication_gradient }),
    Headset(drawableResId = { R.drawable.ch_icon_headset_gradient });
}
