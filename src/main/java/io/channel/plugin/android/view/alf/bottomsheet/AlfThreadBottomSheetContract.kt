package io.channel.plugin.android.view.alf.bottomsheet

import io.channel.plugin.android.base.contract.BasePresenterContract
import io.channel.plugin.android.view.alf.AlfThreadInfo

/** The AI-agent thread sheet: its presenter loads and follows the thread; its view shows the steps. */
internal interface AlfThreadBottomSheetContract {
    interface View {
        fun showLoading()
        fun showInProgressHeader()
        fun showCompletedHeader(durationTimeMillis: Long)
        fun showInProgressContent(alfThreadInfo: AlfThreadInfo)
        fun showCompletedContent(alfThreadInfo: AlfThreadInfo)
        fun updateHeader(title: String, iconRes: Int)
        fun scrollToBottom()
    }

    interface Presenter : BasePresenterContract {
        fun initialize(openingData: AlfThreadBottomSheetOpeningData)
    }
}
