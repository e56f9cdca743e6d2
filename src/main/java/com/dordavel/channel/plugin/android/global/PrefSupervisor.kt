package com.dordavel.channel.plugin.android.global

import android.content.Context

/** The messenger's own preferences. */
object PrefSupervisor {
    private fun prefs(context: Context) = context.getSharedPreferences("ch_plugin_prefs", Context.MODE_PRIVATE)

    fun setTranslateOption(context: Context, value: Boolean) = prefs(context).edit().putBoolean("translate_option", value).apply()

    fun setPopupAlarm(context: Context, value: Boolean) = prefs(context).edit().putBoolean("popup_alarm", value).apply()

    /** Both options are on until the user turns them off. */
    fun getTranslateOption(context: Context) = prefs(context).getBoolean("translate_option", true)

    fun getPopupAlarm(context: Context) = prefs(context).getBoolean("popup_alarm", true)
}
