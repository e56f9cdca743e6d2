/*
 * Shows Loading, fetches the user with Api.getMe, and shows the error if that fails. On success it
 * writes the user into UserStore first. It then binds the user and language stores together, so
 * each later change of either rebuilds the idle state.
 */
package io.channel.plugin.android.feature.lounge.screens.settings

import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.store.binder.Binder2
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import io.channel.plugin.android.view.loadingbox.model.LoadingState

/**
 * Loads the user's own settings from the service, then follows the stored user and language, so a
 * subscription toggle or a language chosen elsewhere shows at once.
 */
internal class SettingsScreenPresenter(private val view: SettingsScreenContract.View) : BasePresenter(), SettingsScreenContract.Presenter {
    override fun init(channelId: String) {
        view.onStateChanged(LoadingState)
        Api.getMe()
            .onError { view.onStateChanged(ErrorState(it)) }
            .call { me ->
                UserStore.get().user.set(me)
                // Each emission builds the state from both stores; a null user or flag reads as
                // false for either unsubscribe switch.
                Binder2(UserStore.get().user, SettingsStore.get().language).bind { user, language ->
                    view.onStateChanged(IdleState(SettingsScreenView.State(
                        languageName = LanguageSelectorActivity.displayName(language),
                        unsubscribeTexting = user?.unsubscribeTexting == true,
                        unsubscribeEmail = user?.unsubscribeEmail == true,
                    )))
                }.bind(this, BindAction.BIND_USER)
            }
            .bind(this)
    }
}
