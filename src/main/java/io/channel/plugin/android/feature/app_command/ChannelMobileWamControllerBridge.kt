package io.channel.plugin.android.feature.app_command

import android.webkit.JavascriptInterface
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.plugin.android.model.web_view.WamEvent

/**
 * ## WAM Controller (Web) -> SDK
 * 앱커맨드 웹 컨트롤러를 제어하기 위한 브릿지
 */
class ChannelMobileWamControllerBridge(
    private val onEventReceive: (WamEvent) -> Unit,
) {
    @JavascriptInterface
    fun postMessage(event: String) {
        ParseUtils.parseJson(event, WamEvent::class.java)?.let { onEventReceive(it) }
    }
}
