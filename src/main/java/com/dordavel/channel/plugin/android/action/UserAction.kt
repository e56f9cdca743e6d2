package com.dordavel.channel.plugin.android.action

import io.channel.plugin.android.store.PopupStore

/** What the user does to the messenger's state. */
object UserAction {
    /** Clears the popup message, so that the shown popup goes away. */
    @JvmStatic
    fun closePopUp() = PopupStore.get().popupMessage.set(null)
}
