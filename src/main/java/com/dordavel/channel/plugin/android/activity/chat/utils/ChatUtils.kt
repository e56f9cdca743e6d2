package com.dordavel.channel.plugin.android.activity.chat.utils

import android.app.Activity
import android.content.Intent
import com.dordavel.channel.plugin.android.util.IntentUtils

object ChatUtils {
    /** The chat screen's intent, named by class, with the page that opened it. */
    fun createChatActivityIntent(activity: Activity, page: String): IntentUtils.Builder =
        IntentUtils.Builder(
            activity,
            Intent().setClassName(activity.packageName, "io.channel.plugin.android.feature.chat.ChatActivity").putExtra("page", page),
        )
}
