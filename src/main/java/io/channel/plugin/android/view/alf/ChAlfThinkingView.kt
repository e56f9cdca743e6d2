/*
 * Shows how long ALF spent thinking, as seconds, whole minutes, or minutes and seconds, using
 * localized format strings. It also takes a click callback for the root. The formatting sits in
 * the companion object, so it can be used without a view instance.
 */
package io.channel.plugin.android.view.alf

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewAlfThinkingBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView
import kotlin.math.ceil

/**
 * ALF Thinking 타입 증분 UI 뷰
 */
class ChAlfThinkingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewAlfThinkingBinding>(context, attrs, defStyleAttr) {

    override fun initBinding(): ChViewAlfThinkingBinding {
        return ChViewAlfThinkingBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setAlfThinking(durationMs: Long) {
        // The text is replaced on each call; callers pass the total elapsed milliseconds.
        binding.chTextAlfThinkingDuration.text = resolveAlfThinkingDurationString(context, durationMs)
    }


    fun setupClickListener(onClickAlfThinking: () -> Unit) {
        binding.root.setOnClickListener {
            onClickAlfThinking()
        }
    }

    companion object {
        fun resolveAlfThinkingDurationString(context: Context, durationMs: Long): String {
            // Rounds up to whole seconds: 1 ms gives 1 s, 59 500 ms gives 60 s, which is 1 minute
            // 0 seconds, and 61 001 ms gives 62 s, which is 1 minute 2 seconds.
            val totalSeconds = ceil(durationMs / 1000f).toInt()
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            // Zero minutes uses the seconds-only format, even for 0 s; an exact minute count uses
            // minutes only; anything else uses both.
            return when {
                minutes == 0 -> {
                    ResUtils.getString(
                        context,
                        "front_alf.userchat.agentic_search.think_duration.s"
                    ).format(seconds)
                }

                seconds == 0 -> {
                    ResUtils.getString(
                        context,
                        "front_alf.userchat.agentic_search.think_duration.m"
                    ).format(minutes)
                }

                else -> {
                    ResUtils.getString(
                        context,
                        "front_alf.userchat.agentic_search.think_duration.m_s"
                    ).format(minutes, seconds)
                }
            }
        }
    }
}
