/*
 * Runs a callback with the stored user at once and again on each change, until the returned Binder
 * is unbound.
 */
package com.dordavel.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.store.binder.Binder1
import io.channel.plugin.android.store.UserStore

object UserSelector {
    @JvmStatic
    fun bindUser(action: (User?) -> Unit): Binder = Binder1(UserStore.get().user).bind(action)
}
