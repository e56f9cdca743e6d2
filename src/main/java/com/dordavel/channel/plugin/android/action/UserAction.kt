package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.global.Api
import io.channel.plugin.android.store.UserStore

/** Changes to the user that go to the service; the answer replaces the stored user. */
object UserAction {
    fun updateField(field: String, value: Boolean) {
        Api.updateUser(mapOf(field to value)).call { UserStore.get().user.set(it) }
    }
}
