package com.dordavel.channel.plugin.android.activity.chat.listener.viewholder

interface OnMessageLanguageChangeActionListener {
    /** true: the confirm action; false: the target language, to pick another. */
    fun onLanguageChangeClick(confirm: Boolean)
}
