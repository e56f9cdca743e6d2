package io.channel.plugin.android.base.presenter

import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import io.channel.plugin.android.base.contract.BasePresenterContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A presenter that owns bindings and a coroutine scope (PresenterScope); release ends both.
 */
open class BasePresenter : BasePresenterContract, BinderOwner, CoroutineScope by PresenterScope() {
    override val binders = Binders()

    override fun release() {
        binders.unbindAll()
        cancel()
    }
}
