/*
 * Builds and runs the settings tab of the lounge screen: it inflates the layout, fills in labels,
 * wires the toggles and shows data loaded by a presenter. `onInitialized` starts loading through
 * `presenter.init` with the current channel id, and the presenter reports back through
 * `onStateChanged`, which renders the language name and the two unsubscribe switches inside the
 * loading box. The translation and sound switches write straight to `SettingsStore` and
 * `PrefSupervisor`. The unsubscribe switches send changes through `UserAction.updateField`, and
 * turning one on first asks for confirmation in a dialog.
 */
package io.channel.plugin.android.feature.lounge.screens.settings

import android.content.Context
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChViewSettingsScreenBinding
import com.dordavel.channel.plugin.android.global.PrefSupervisor
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import com.dordavel.channel.plugin.android.view.toggle.ChToggleView
import io.channel.plugin.android.extension.applyRootWindowSystemBarPadding
import io.channel.plugin.android.feature.lounge.LoungeActivityDelegate
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.screens.settings.view.loader.SettingsScreenLoadingView
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.selector.SettingsScreenSelector
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal class SettingsScreenView(
    context: Context,
    private val loungeActivityDelegate: LoungeActivityDelegate
) : TabScreenView<ChViewSettingsScreenBinding>(context), SettingsScreenContract.View {
    /**
     * Created lazily on first use, which is the `presenter.init` call in `onInitialized` or a
     * later error refresh; the presenter is given this view so it can call `onStateChanged`.
     */
    override val presenter: SettingsScreenContract.Presenter by lazy {
        SettingsScreenPresenter(this)
    }

    /**
     * The two unsubscribe flags drive the switches directly, so a checked switch means the user is
     * unsubscribed from that channel.
     */
    internal data class State(
        val languageName: String?,
        val unsubscribeTexting: Boolean,
        val unsubscribeEmail: Boolean,
    )

    override fun onInitialized() {
        addView(binding.root)

        binding.chGnbSettings.run{
            setTitleKey("ch.tab_title.setting")
            addButton(GlobalNavigation.Button.EXIT)
            setButtonClickListener(loungeActivityDelegate)
        }

        binding.chTextSettingsLanguageTitle.text = ResUtils.getString("ch.settings.language")
        binding.chSwitchSettingsTranslation.text = ResUtils.getString("ch.settings.translation")
        binding.chSwitchSettingsSoundVibrate.text = ResUtils.getString("ch.settings.sound_vibrate")
        binding.chTextSettingsTextingSubscribe.text = ResUtils.getString("ch.settings.unsubscribe.mobile")
        binding.chTextSettingsEmailSubscribe.text = ResUtils.getString("ch.settings.unsubscribe.email")

        /**
         * With no channel loaded, the method stops here after setting the labels, so loading, the
         * header and user bindings, and every toggle listener below are never set up.
         */
        val channel = ChannelStore.get().channelState.get() ?: return

        binding.chLoadingBoxSettings.run {
            // A retry reuses the channel id captured when the screen was set up, not a freshly
            // read one.
            setOnErrorRefreshClickListener {
                presenter.init(channel.id)
            }
            setProgressView(
                SettingsScreenLoadingView(context).apply {
                    setOnGlobalNavigationButtonClickListener(loungeActivityDelegate)
                }
            )
        }
        presenter.init(channel.id)

        /**
         * The header binder and the user binder are bound under this same action key.
         */
        val bindAction = BindAction.BIND_SETTINGS_PROFILE

        SettingsScreenSelector.bindSettingsHeaderState {
            binding.chViewSettingsHeader.setState(it)
        }.bind(this, bindAction)

        binding.chOptionSettingsLanguage.setOnClickListener {
            IntentUtils.setNextActivity(context, LanguageSelectorActivity::class.java).startActivity()
        }

        binding.chSwitchSettingsTranslation.apply {
            // 설정에 저장된 값 기반으로 초기 상태 지정
            isChecked = SettingsStore.get().showTranslation.get()

            // The new value goes to both the in-memory store and persisted preferences right away,
            // without waiting for any binder to run.
            setOnCheckedChangeListener { _, isChecked ->
                // binder 실행과 별개로 상태 저장
                SettingsStore.get().showTranslation.set(isChecked)
                PrefSupervisor.setTranslateOption(context, isChecked)
            }
        }

        binding.chSwitchSettingsSoundVibrate.apply {
            // 설정에 저장된 값 기반으로 초기 상태 지정
            isChecked = SettingsStore.get().raiseSoundVibrate.get()

            // Same two-place write as the translation switch, here for the sound and vibration
            // option.
            setOnCheckedChangeListener { _, isChecked ->
                // binder 실행과 별개로 상태 저장
                SettingsStore.get().raiseSoundVibrate.set(isChecked)
                PrefSupervisor.setPopupAlarm(context, isChecked)
            }
        }

        binding.chSwitchSettingsTextingSubscribe.apply {
            // Only changes flagged as user-made go on. Turning the switch on means unsubscribing
            // and needs confirmation in a dialog, while turning it off sends false at once.
            setOnCheckedValueChangedListener { switchView, value, isChangedByUser ->
                if (!isChangedByUser) return@setOnCheckedValueChangedListener

                if (value) {
                    val description = ResUtils.getString("ch.settings.subscribe.mobile.description")
                    showUnsubscribeAlertDialog(
                        view = switchView,
                        field = "unsubscribeTexting",
                        description = description,
                    )
                } else {
                    UserAction.updateField("unsubscribeTexting", false)
                }
            }
        }

        /**
         * Same flow as the texting switch, but for the `unsubscribeEmail` field with the email
         * description text.
         */
        binding.chSwitchSettingsEmailSubscribe.apply {
            setOnCheckedValueChangedListener { switchView, value, isChangedByUser ->
                if (!isChangedByUser) return@setOnCheckedValueChangedListener

                if (value) {
                    val description = ResUtils.getString("ch.settings.subscribe.email.description")
                    showUnsubscribeAlertDialog(
                        view = switchView,
                        field = "unsubscribeEmail",
                        description = description,
                    )
                } else {
                    UserAction.updateField("unsubscribeEmail", false)
                }
            }
        }

        binding.chButtonSettingsErrorClose.setOnClickListener {
            loungeActivityDelegate.onCloseButtonClick()
        }

        /**
         * Applies the root window's system-bar padding to the error close button, with the two
         * flags as given.
         */
        binding.chButtonSettingsErrorClose.applyRootWindowSystemBarPadding(true, false)

        binding.chTextSettingsVersion.text = String.format("v%s", "13.2.2")

        /**
         * Hides the subscription options whenever the user is null or has no type, and shows them
         * again when a user with a type arrives.
         */
        UserSelector
            .bindUser {
                binding.chContainerSubscribeSettings.apply {
                    if (it?.type != null) {
                        visibility = VISIBLE
                    } else {
                        visibility = GONE
                    }
                }
            }
            .bind(this, bindAction)
    }

    /**
     * The content lambda fills in the loaded `State`, and the switches are set with `false` as the
     * second argument of `setChecked`. The close button is shown only for `ErrorState`, and the
     * delegate decides tab visibility from the same load state.
     */
    override fun onStateChanged(loadState: LoadState<State>) {
        binding.chLoadingBoxSettings.setState(loadState) { state ->
            binding.chTextSettingsLanguage.text = state.languageName
            binding.chSwitchSettingsTextingSubscribe.setChecked(state.unsubscribeTexting, false)
            binding.chSwitchSettingsEmailSubscribe.setChecked(state.unsubscribeEmail, false)
        }

        binding.chButtonSettingsErrorClose.run {
            if (loadState is ErrorState) {
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }

        loungeActivityDelegate.setNavigationTabVisibility(loadState)
    }

    /**
     * Inflated with no parent and not attached; `onInitialized` adds the root to this view itself.
     */
    override fun initBinding(): ChViewSettingsScreenBinding {
        return ChViewSettingsScreenBinding.inflate(LayoutInflater.from(context), null, false)
    }

    /**
     * The switch is already on while this dialog is open. "No" turns it back off with
     * `setChecked(false, false)`, and "Yes" sends true for the given field. Back press and outside
     * touches cannot dismiss the dialog, so one of the two buttons must be chosen.
     */
    private fun showUnsubscribeAlertDialog(
        view: ChToggleView,
        field: String,
        description: String,
    ) {
        ChannelDialog(context)
            .setTitle(ResUtils.getString("ch.settings.subscribe.modal"))
            .setDescription(description)
            .addButton(
                ResUtils.getString("ch.common.no"),
                ColorSpec.Semantic(R.color.ch_bg_black_lighter),
                ColorSpec.Semantic(R.color.ch_txt_black_darkest),
            ) {
                // Reverts the switch that was turned on when the user declines, so no update is
                // sent.
                view.setChecked(false, false)
            }
            .addButton(
                ResUtils.getString("ch.common.yes"),
                ColorSpec.Semantic(R.color.ch_bgtxt_navy_normal),
                ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_normal),
            ) {
                // Sends the unsubscribe for whichever field the dialog was opened with, either
                // `unsubscribeTexting` or `unsubscribeEmail`.
                UserAction.updateField(field, true)
            }
            .allowBackpress(false)
            .setCanceledOnTouchOut(false)
            .show()
    }
}
