package com.dordavel.channel.plugin.android.model.rest

/** A language the chat can be held in: its code and its shown name. */
data class Language(val code: String, val name: String)
