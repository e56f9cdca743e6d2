/*
 * Shows the WAM controller web page in a bottom-sheet WebView, sending wamDataRequestBody to it as
 * URL-encoded JSON in the wam_data query parameter. onCreate inflates the binding, fixes the sheet
 * height, wires the WebView's settings, download listener, JavaScript bridge, URL handling and
 * file chooser, then loads the page and adds the content view. Messages the page posts to the
 * channelMobileWamController bridge reach onWamEventReceive together with appId. File upload takes
 * two steps: onShowFileChooser passes an intent to onFileChooserShow, and the host must later pass
 * that activity's result to handleFileUploadIntent.
 */
package io.channel.plugin.android.feature.app_command

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChDialogBottomsheetWamControllerWebViewBinding
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.draw.Display
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.feature.chat.model.WamDataRequestBody
import io.channel.plugin.android.feature.web_view.WebViewAttachmentModule
import io.channel.plugin.android.feature.web_view.WebViewDownloadListener
import io.channel.plugin.android.model.web_view.WamEvent
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.util.UrlUtils
import java.net.URI
import java.net.URLEncoder

/**
 * ## 바텀시트 웹뷰
 *
 * 웹뷰를 바텀시트로 만들어줍니다.
 * WAM 컨트롤러 페이지에 데이터를 전달하여 렌더링해줍니다.
 * 컨트롤러로 부터 데이터를 전달받아 onWamEventReceive로 이벤트를 방출합니다.
 *
 */
internal class WamControllerWebViewBottomSheet(
    context: Context,
    private val appId: String,
    private val wamDataRequestBody: WamDataRequestBody,
    private val onFileChooserShow: (Intent) -> Unit,
    private val onWamEventReceive: (WamEvent, appId: String) -> Unit,
) : BaseBottomSheetDialog(context) {

    // region Global --------------------------------------------------------------------------------------------------------------------------------------

    private lateinit var binding: ChDialogBottomsheetWamControllerWebViewBinding
    /**
     * One instance is given the chooser's filePathCallback in onShowFileChooser and later the
     * activity result in handleFileUploadIntent, so both steps must go through this same field.
     */
    private val webViewAttachmentModule = WebViewAttachmentModule()

    // endregion Global --------------------------------------------------------------------------------------------------------------------------------------

    // region DialogPlugin Callback --------------------------------------------------------------------------------------------------------------------------------------

    /**
     * WamController bottom sheet 크기를 강제로 90%로 고정합니다.
     */
    private fun setWamControllerBottomSheetBehavior() {
        behavior.apply {
            // The user can't drag the sheet, so it stays at the height set below.
            isDraggable = false
            // If the Material container view is not found, nothing below runs and the sheet keeps
            // its default height.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet)

                bottomSheet.layoutParams.let {
                    // Sheet height is 90% of the display height, truncated; for example, a 2000 px
                    // display gives a 1800 px sheet.
                    it.height = (Display.getHeight(context) * 0.9).toInt()
                    // The changed height only takes effect after a new layout pass.
                    bottomSheet.requestLayout()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding is lateinit, so this must come before any use of binding, including the WebView
        // clients' callbacks and addContentView.
        binding = ChDialogBottomsheetWamControllerWebViewBinding.inflate(LayoutInflater.from(context))

        setWamControllerBottomSheetBehavior()

        // WAM Controller Js에 parameter로 데이터를 넘겨주기 위해 gson 으로 json 형식으로 변환
        val url = ApiService.endpoint + context.getString(R.string.app_store_api_endpoint) + "/public/wam-controller/v1/" +
                "?wam_data=" + URLEncoder.encode(ParseUtils.getCustomGson().toJson(wamDataRequestBody), "UTF-8")

        // The settings, clients and bridge are all set before loadUrl, so the first page load
        // already goes through them.
        binding.chWebViewWamControllerWebView.run {
            // 기본 셋팅
            initializeWebViewSetting(this.settings)

            // 파일 다운로드 리스너 연결
            setDownloadListener(WebViewDownloadListener(this.context))

            // JsInterface 연결
            addJavascriptInterface(
                ChannelMobileWamControllerBridge(onEventReceive = { event -> onWamEventReceive(event, appId) }),
                "channelMobileWamController"
            )

            this.webViewClient = object : WebViewClient() {
                // page loading finished
                override fun onPageFinished(view: WebView, url: String) {
                    // The progress view hides when any page in this WebView finishes loading and
                    // shows again when the next one starts.
                    binding.chProgressWamControllerWebView.visibility = View.GONE
                }

                // page loading started
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    binding.chProgressWamControllerWebView.visibility = View.VISIBLE
                }

                // 연결 URL 가로채기
                override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                    // Returning true means the WebView doesn't load about:blank and nothing else
                    // is opened.
                    if (request.url.toString() == "about:blank") {
                        return true
                    }

                    when {
                        // For http and https URLs, a URL equal to the current page stays in the
                        // WebView (false), and any other opens through IntentUtils outside it
                        // (true).
                        URLUtil.isNetworkUrl(request.url.toString()) -> {
                            // 현재 페이지와 다른 URL은 브라우저로 열리도록 설정
                            if (URI(webView.url) != URI(request.url.toString())) {
                                IntentUtils.setUrl(this@run.context, request.url.toString()).startActivity()
                                return true
                            }
                            return false
                        }
                        // An intent: URL is parsed into an Intent and started as an activity, then
                        // falls through to the final return true.
                        UrlUtils.isIntentUrl(request.url.toString()) -> {
                            this@run.context.startActivity(Intent.parseUri(request.url.toString(), 0))
                        }
                    }

                    // Any URL not allowed above, including intent: URLs and other schemes, is kept
                    // out of the WebView.
                    return true
                }
            }

            // file upload
            webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // The chooser intent is handed to the host to launch, since this dialog
                    // doesn't start it.
                    onFileChooserShow(
                        webViewAttachmentModule.getIntentChooser(
                            filePathCallback = filePathCallback,
                            acceptTypes = fileChooserParams.acceptTypes
                        )
                    )
                    // Returning true tells the WebView the file chooser is being handled here, so
                    // filePathCallback is answered later.
                    return true
                }
            }

            // Loaded last, after every client and the bridge are set.
            loadUrl(url)
        }

        // The inflated layout becomes the dialog's content only after the WebView is fully set up.
        addContentView(binding.root)
    }

    // endregion DialogPlugin Callback --------------------------------------------------------------------------------------------------------------------------------------

    // region Event Handler --------------------------------------------------------------------------------------------------------------------------------------

    fun handleFileUploadIntent(resultCode: Int, data: Intent?) {
        // Call this with the result code and data of the activity started from the intent given to
        // onFileChooserShow.
        webViewAttachmentModule.handleResult(resultCode, data)
    }

    // endregion Event Handler --------------------------------------------------------------------------------------------------------------------------------------
}
