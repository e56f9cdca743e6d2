package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.global.Api
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.store.UserStore

/** What the user does to the messenger's state; changes that go to the service replace the stored user. */
object UserAction {
    fun updateField(field: String, value: Boolean) {
        Api.updateUser(mapOf(field to value)).call { UserStore.get().user.set(it) }
    }

    /** Clears the popup message, so that the shown popup goes away. */
    @JvmStatic
    fun closePopUp() = PopupStore.get().popupMessage.set(null)
}
