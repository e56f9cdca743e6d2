/*
 * Carries a manager list; update stores it as the manager store's operators, not as its managers.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.ManagerStore

data class OperatorsResponse(
    val managers: List<Manager>
): BaseRepo() {
    override fun update() {
        ManagerStore.get().operators.set(managers)
    }
}
