/*
 * Shows the step-by-step progress of an ALF thread in a bottom sheet and acts as the View side of
 * AlfThreadBottomSheetContract. Construction inflates the layout, attaches it as dialog content
 * and hands the opening data to a presenter built with this view, which then drives the show and
 * update callbacks below. Each content callback rebuilds the step list from the given
 * AlfThreadInfo, so repeated calls replace the steps rather than append to them. The presenter is
 * released when the dialog leaves the window.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChDialogAlfThreadBottomSheetBinding
import com.dordavel.channel.plugin.android.databinding.ChViewAlfThreadBottomsheetProgressItemBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.BaseBottomSheetDialog
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import kotlin.math.roundToInt

internal class ChAlfThreadBottomSheet(
    context: Context,
    openingData: AlfThreadBottomSheetOpeningData,
) : BaseBottomSheetDialog(context),
    AlfThreadBottomSheetContract.View {

    /**
     * Declared before the presenter so the binding is already inflated if the presenter calls back
     * into this view while it is built or initialized.
     */
    private val binding = ChDialogAlfThreadBottomSheetBinding.inflate(LayoutInflater.from(context))
    private val presenter: AlfThreadBottomSheetContract.Presenter = AlfThreadBottomSheetPresenter(this)

    init {
        addContentView(binding.root)
        // Runs after addContentView, so view callbacks made during initialization act on views
        // that are already attached to the dialog.
        presenter.initialize(openingData)
        // With a window height of 1999 px, 999.5 rounds up and the peek height becomes 1000 px.
        val windowSize = Utils.getWindowSize(context)
        // Peek at half of the window height
        behavior.peekHeight = (windowSize.y * 0.5).roundToInt()
    }

    private fun createProgressItemView(
        title: String,
        description: String,
        isLastItem: Boolean,
    ): View {
        // Passing true attaches the item to the content layout here, so callers do not need to add
        // the returned view themselves.
        val progressItemBinding = ChViewAlfThreadBottomsheetProgressItemBinding.inflate(
            LayoutInflater.from(context),
            binding.chLayoutAlfThreadContent,
            true
        ).apply {
            chTextAlfThreadBottomSheetProgressTitle.text = title
            chTextAlfThreadBottomSheetProgressDescription.text = description
            if (isLastItem) {
                // INVISIBLE rather than GONE keeps the connector's space, so the last item lines
                // up with the ones above it while hiding the line that would lead to a next step.
                chViewAlfThreadBottomSheetProgressConnector.visibility = View.INVISIBLE
                // Only the last item gets the 10dp bottom padding, which leaves room below the
                // final description; the other padding sides are kept as they are.
                chTextAlfThreadBottomSheetProgressDescription.setPadding(
                    chTextAlfThreadBottomSheetProgressDescription.paddingLeft,
                    chTextAlfThreadBottomSheetProgressDescription.paddingTop,
                    chTextAlfThreadBottomSheetProgressDescription.paddingRight,
                    Utils.dpToPx(context, 10f).toInt()
                )
            }
        }
        return progressItemBinding.root
    }

    private fun setProgressItemViews(info: AlfThreadInfo) {
        // Clears the previous steps first, otherwise every status update would add a second copy
        // of the list.
        binding.chLayoutAlfThreadContent.removeAllViews()
        val messages = info.threadMessages
        if (messages.isNotEmpty()) {
            // For three messages, only index 2 counts as the last item. A missing progress title
            // or missing plain text is shown as an empty string rather than skipping the step.
            messages.forEachIndexed { index, message ->
                val isLastItem = index == messages.size - 1
                createProgressItemView(
                    message.alfProgress?.title ?: "",
                    info.getPlainTextByMessageId(message.id) ?: "",
                    isLastItem
                )
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the presenter once the sheet is no longer attached, so it no longer drives a
        // detached view.
        presenter.release()
    }

    override fun scrollToBottom() {
        // Posted so that the scroll runs after the layout pass for any newly added step views,
        // letting the bottom include them.
        binding.root.post {
            binding.root.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Differs from showInProgressContent only in showing the completed section.
     */
    override fun showCompletedContent(alfThreadInfo: AlfThreadInfo) {
        binding.chLayoutAlfThreadLoading.visibility = View.GONE
        binding.chLayoutAlfThreadContent.visibility = View.VISIBLE
        binding.chLayoutAlfThreadCompleted.visibility = View.VISIBLE
        setProgressItemViews(alfThreadInfo)
    }

    override fun showCompletedHeader(durationTimeMillis: Long) {
        // The in-progress header is swapped for a line showing how long the thread took.
        binding.chLayoutAlfThreadHeader.visibility = View.GONE
        binding.chTextAlfThreadDuration.visibility = View.VISIBLE
        binding.chTextAlfThreadDuration.text = ChAlfThinkingView.resolveAlfThinkingDurationString(context, durationTimeMillis)
    }

    override fun showInProgressContent(alfThreadInfo: AlfThreadInfo) {
        binding.chLayoutAlfThreadLoading.visibility = View.GONE
        binding.chLayoutAlfThreadContent.visibility = View.VISIBLE
        binding.chLayoutAlfThreadCompleted.visibility = View.GONE
        setProgressItemViews(alfThreadInfo)
    }

    override fun showInProgressHeader() {
        binding.chLayoutAlfThreadHeader.visibility = View.VISIBLE
        binding.chTextAlfThreadDuration.visibility = View.GONE
        binding.chIconAlfThreadStatus.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ch_icon_alf_filled)
        )
        // Resets the icon and title to their defaults; updateHeader can later replace both.
        binding.chTextAlfThreadTitle.text = ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_title")
    }

    override fun showLoading() {
        binding.chLayoutAlfThreadLoading.visibility = View.VISIBLE
        binding.chLayoutAlfThreadContent.visibility = View.GONE
        binding.chLayoutAlfThreadCompleted.visibility = View.GONE
    }

    override fun updateHeader(title: String, iconRes: Int) {
        binding.chTextAlfThreadTitle.text = title
        binding.chIconAlfThreadStatus.setImageDrawable(
            ContextCompat.getDrawable(context, iconRes)
        )
    }
}
