package io.channel.plugin.android.feature.lounge

import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import io.channel.plugin.android.base.presenter.BasePresenter

/** Fetches the lounge data (operations, messengers, links, app widgets) and tells the lounge of constraint changes. */
internal class LoungePresenter(private val view: LoungeContract.View) : BasePresenter(), LoungeContract.Presenter {
    private var constrained: Boolean? = null

    override fun bindFetchLoungeData() = fetchLoungeData()

    override fun fetchLoungeData() {
        view.updateLoungeDataState(LoungeBundleState.Loading)
        Api.getLounge()
            .onError { view.updateLoungeDataState(LoungeBundleState.Error(it)) }
            .call {
                it.update()
                view.updateLoungeDataState(LoungeBundleState.Idle(it.appWidgetInstallations.orEmpty()))
            }
            .bind(this)
    }

    /** The error shows when the user becomes constrained, and goes when that ends; the first unconstrained value does nothing. */
    override fun setUserConstrained(constrained: Boolean) {
        val before = this.constrained
        if (before == constrained) return
        this.constrained = constrained
        if (constrained || before == true) view.showConstraintError(constrained)
    }
}
