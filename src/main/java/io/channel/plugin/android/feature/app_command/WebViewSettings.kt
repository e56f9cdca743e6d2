package io.channel.plugin.android.feature.app_command

import android.webkit.WebSettings

/** The WAM controller page runs scripts and keeps its state in DOM storage. */
internal fun initializeWebViewSetting(settings: WebSettings) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
}
