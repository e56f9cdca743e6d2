/*
 * Shows how soon a chat is likely to get a reply. State.create reduces raw operation flags to one
 * State case, and setState draws that case. It switches between an in-operation layout, with delay
 * text and either a tinted icon or up to three manager avatars, and an out-of-operation layout,
 * with an icon and either the next opening time or an away message. The same view is re-bound with
 * new states, so each visible branch of setState sets root and layout visibility itself.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewManagerWorkingStateBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.TimeUtils

/**
 * 매니저 working 상태
 */
@SuppressLint("ViewConstructor")
internal class ManagerWorkingStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseView<ChViewManagerWorkingStateBinding>(context, attrs, defStyleAttr = defStyleAttr) {

    /**
     * Closed set of display cases. InOperation carries the delay shown as text, OutOfOperation
     * carries the icon drawn beside its message, and Hidden and Alf carry no data.
     */
    sealed interface State {
        object Hidden : State

        sealed class InOperation(
            val expectedResponseDelay: ExpectedResponseDelay,
        ) : State {
            class IconType(expectedResponseDelay: ExpectedResponseDelay) : InOperation(expectedResponseDelay)
            class ManagersType(
                expectedResponseDelay: ExpectedResponseDelay,
                val managerProfiles: List<ProfileEntity>,
            ) : InOperation(expectedResponseDelay)
        }

        sealed class OutOfOperation(@DrawableRes val iconResId: Int) : State {
            /**
             * Each out-of-operation case fixes its icon: a clock when a next opening time is
             * known, and the chat-error icon for both away cases.
             */
            data class NextOperationTime(val nextOperatingAt: Long) : OutOfOperation(R.drawable.ch_icon_clock)
            object AwayActive : OutOfOperation(R.drawable.ch_icon_chat_error)
            object OutOfOffice : OutOfOperation(R.drawable.ch_icon_chat_error)
        }

        object Alf : State

        companion object {
            fun create(
                // false 면 매니저 아바타 대신 아이콘으로 보여줌
                inBusinessHours: Boolean,
                // 운영 중 여부
                inOperation: Boolean,
                expectedResponseDelay: ExpectedResponseDelay,
                // 운영 중이 아니고 nextOperatingAt 이 없을 때, 어웨이 옵션이 ACTIVE인지 DISABLED인지로 나뉨
                awayOption: AwayOption,
                // 운영 중이 아닐 때 다음 운영 시간 표시에 사용
                nextOperatingAt: Long?,
                // 아바타로 보여줄 매니저 목록
                operator: List<Manager>,
                // true 일 경우 다른 값과 관계없이 Alf 상태
                isAlf: Boolean,
                hidden: Boolean,
                // false 면 Hidden
                visible: Boolean,
            ): State {
                // Checks run in priority order. isAlf wins over everything, including hidden; then
                // hidden or not visible gives Hidden; only then does inOperation decide. Example:
                // isAlf false, hidden false, visible true, inOperation true, three managers,
                // inBusinessHours true and a delay other than Delayed give ManagersType. Flip
                // inBusinessHours to false and the same input gives IconType.
                return when {
                    isAlf -> Alf
                    hidden || !visible -> Hidden
                    else -> when (inOperation) {
                        true -> {
                            if (
                                operator.isNotEmpty() &&
                                inBusinessHours &&
                                expectedResponseDelay != ExpectedResponseDelay.Delayed
                            ) {
                                InOperation.ManagersType(
                                    expectedResponseDelay = expectedResponseDelay,
                                    managerProfiles = operator,
                                )
                            } else {
                                InOperation.IconType(expectedResponseDelay)
                            }
                        }
                        false -> {
                            when {
                                // A known next opening time wins over the away option, so
                                // awayOption only matters when nextOperatingAt is null.
                                nextOperatingAt != null -> OutOfOperation.NextOperationTime(nextOperatingAt)
                                else -> when (awayOption) {
                                    AwayOption.ACTIVE -> OutOfOperation.AwayActive
                                    AwayOption.DISABLED -> OutOfOperation.OutOfOffice
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hidden only hides the root and leaves inner visibilities as they were. The other branches
     * reset root and layout visibility, so switching back from Hidden draws correctly.
     */
    fun setState(state: State) {
        when (state) {
            is State.Hidden -> {
                binding.root.isVisible = false
            }
            is State.InOperation -> {
                binding.root.isVisible = true
                binding.chLayoutInOperation.isVisible = true
                binding.chLayoutOutOfOperation.isVisible = false
                // Set for both in-operation subtypes, before the subtype-specific icon and avatar
                // handling below.
                binding.chTextExpectedResponseDelay.setTextKey(
                    state.expectedResponseDelay.getShortKey(),
                )
                when (state) {
                    is State.InOperation.IconType -> {
                        binding.root.isVisible = true
                        binding.chIconInOperationState.isVisible = true
                        binding.chIconInOperationState.setTint(ColorSpec.Semantic(
                            state.expectedResponseDelay.getIconColorId(),
                        ))
                        binding.chIconInOperationState.setImageResource(
                            state.expectedResponseDelay.getIconId(),
                        )
                        binding.chLayoutManagerAvatars.isVisible = false
                    }
                    is State.InOperation.ManagersType -> {
                        binding.root.isVisible = true
                        binding.chIconInOperationState.isVisible = false
                        binding.chIconInOperationState.setTint(ColorSpec.Semantic(
                            state.expectedResponseDelay.getIconColorId(),
                        ))
                        binding.chIconInOperationState.setImageResource(
                            state.expectedResponseDelay.getIconId(),
                        )
                        binding.chLayoutManagerAvatars.isVisible = true
                        // Up to three avatar slots are filled by index. getOrNull with a plain
                        // let, not ?.let, also runs for missing entries, so each unused slot's
                        // background view is hidden. Example: two profiles show the first and
                        // second slots and hide the third, and profiles after the third are never
                        // shown.
                        state.managerProfiles.getOrNull(0).let {
                            binding.chBackgroundManagerWorkingStateFirst.isVisible = it != null
                            if (it != null) {
                                binding.chAvatarManagerWorkingStateFirst.set(it)
                            }
                        }
                        state.managerProfiles.getOrNull(1).let {
                            binding.chBackgroundManagerWorkingStateSecond.isVisible = it != null
                            if (it != null) {
                                binding.chAvatarManagerWorkingStateSecond.set(it)
                            }
                        }
                        state.managerProfiles.getOrNull(2).let {
                            binding.chBackgroundManagerWorkingStateThird.isVisible = it != null
                            if (it != null) {
                                binding.chAvatarManagerWorkingStateThird.set(it)
                            }
                        }
                    }
                }
            }
            is State.OutOfOperation -> {
                binding.root.isVisible = true
                binding.chLayoutInOperation.isVisible = false
                binding.chLayoutOutOfOperation.isVisible = true
                binding.chIconOutOfOperationState.setImageResource(state.iconResId)
                binding.chTextOutOfOperationState.text = when (state) {
                    is State.OutOfOperation.NextOperationTime -> {
                        // The time text uses the language from SettingsStore and the device's
                        // 24-hour setting as they are when setState runs. It is not redrawn if
                        // either changes later.
                        val language = SettingsStore.get().language.get()
                        TimeUtils.formatOperationTime(
                            context,
                            language,
                            DateFormat.is24HourFormat(context),
                            state.nextOperatingAt,
                        )
                    }
                    State.OutOfOperation.AwayActive -> "ch.response_status.away_active".translate(context)
                    State.OutOfOperation.OutOfOffice -> "ch.response_status.out_of_office".translate(context)
                }
            }
            // Alf reuses the in-operation layout with a fixed green lightning icon and the
            // now-operating text key, ignores any delay, and hides the manager avatars.
            State.Alf -> {
                binding.root.isVisible = true
                binding.chLayoutInOperation.isVisible = true
                binding.chLayoutOutOfOperation.isVisible = false
                binding.chIconInOperationState.isVisible = true
                binding.chIconInOperationState.setTint(ColorSpec.Semantic(
                    R.color.ch_bgtxt_green_normal,
                ))
                binding.chIconInOperationState.setImageResource(
                    R.drawable.ch_icon_lightning_filled,
                )
                binding.chTextExpectedResponseDelay.setTextKey(
                    "ch.alf.now_operating",
                )
                binding.chLayoutManagerAvatars.isVisible = false
            }
        }
    }

    /**
     * Inflates with this view as parent and attaches at once, so the binding's root sits inside
     * this view.
     */
    override fun initBinding(): ChViewManagerWorkingStateBinding =
        ChViewManagerWorkingStateBinding.inflate(LayoutInflater.from(context), this, true)
}
