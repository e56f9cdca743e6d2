/*
 * Receives a tap on a handling button, with that button's id and name.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder

interface OnHandlingButtonActionListener {
    fun onHandlingButtonClick(id: String, name: String)
}
