/*
 * Pairs the lounge view with LoungePresenter: the presenter sends Loading, then Error or Idle,
 * states into updateLoungeDataState, and turns the constraint error on and off through
 * showConstraintError.
 */
package io.channel.plugin.android.feature.lounge

import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import io.channel.plugin.android.base.contract.BasePresenterContract

interface LoungeContract {
    interface View {
        val page: String
        val presenter: Presenter

        fun updateLoungeDataState(state: LoungeBundleState)
        fun showConstraintError(show: Boolean)
    }

    interface Presenter : BasePresenterContract {
        fun bindFetchLoungeData()
        fun fetchLoungeData()
        fun setUserConstrained(constrained: Boolean)
    }
}
