/*
 * Drives a bottom sheet that shows the thread of messages under one root message. initialize
 * stores the opening data, subscribes to bus events, then either fetches a finished thread once or
 * fetches it and keeps merging live socket messages and deltas. Every path rebuilds the shared
 * currentAlfThreadInfo snapshot and passes it to the view. The isCompleted flag picks completed or
 * in-progress rendering, and it can turn true later when a new message leaves the thread marked
 * completed.
 */
package io.channel.plugin.android.view.alf.bottomsheet

import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.base.presenter.BasePresenter
import io.channel.plugin.android.model.socket.MessageDelta
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.view.alf.AlfThreadInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal class AlfThreadBottomSheetPresenter(
    private val view: AlfThreadBottomSheetContract.View,
) : BasePresenter(), AlfThreadBottomSheetContract.Presenter {
    /**
     * Null until initialize runs; both load methods return early without it.
     */
    private var openingData: AlfThreadBottomSheetOpeningData? = null
    /**
     * Starts empty and is replaced whole on each change rather than mutated.
     */
    private var currentAlfThreadInfo: AlfThreadInfo = AlfThreadInfo(emptyMap(), emptyMap())
    private var isCompleted: Boolean = false

    override fun initialize(openingData: AlfThreadBottomSheetOpeningData) {
        this.openingData = openingData
        // A null completed value counts as in progress.
        this.isCompleted = openingData.alfThread.completed == true

        // Binding happens before any fetch starts, so events that arrive while the request is
        // pending are also merged.
        RxBus.bind<Any>({ onSocketReceived(it, openingData) }, this)

        if (isCompleted) {
            // A missing duration is shown as 0.
            val duration = openingData.alfThread.duration ?: 0L
            view.showCompletedHeader(duration)
            loadCompletedAlfThread()
        } else {
            view.showInProgressHeader()
            startStreamingAlfThread()
        }
    }

    private fun loadCompletedAlfThread() {
        val chatId = openingData?.chatId ?: return
        val messageId = openingData?.messageId ?: return

        view.showLoading()

        launch {
            try {
                val response = ApiService.frontApi.getAlfThreadMessages(chatId, messageId)
                val completedInfo = AlfThreadInfo(
                    messageMap = response.messages.associateBy { it.id },
                    deltaMap = emptyMap(),
                )
                // Replaces the snapshot outright, so the deltas and socket messages held before
                // the fetch returns are not kept here.
                currentAlfThreadInfo = completedInfo
                view.showCompletedContent(completedInfo)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it ends the coroutine instead of being handled as a
                // load failure.
                throw e
            } catch (e: Throwable) {
                // A failed load shows what is known so far in place of the loading state.
                updateUI()
            }
        }
    }

    private fun startStreamingAlfThread() {
        val chatId = openingData?.chatId ?: return
        val messageId = openingData?.messageId ?: return

        view.showLoading()

        launch {
            try {
                val response = ApiService.frontApi.getAlfThreadMessages(chatId, messageId)
                val newInfo = AlfThreadInfo(
                    messageMap = response.messages.associateBy { it.id },
                    deltaMap = currentAlfThreadInfo.deltaMap,
                )
                // Fetched messages are laid over messages already received from the socket, and
                // the fetched copy wins on equal ids: {a:1, b:2} plus {b:3} gives {a:1, b:3}.
                currentAlfThreadInfo = AlfThreadInfo(
                    messageMap = currentAlfThreadInfo.messageMap + newInfo.messageMap,
                    deltaMap = currentAlfThreadInfo.deltaMap,
                )
                updateUI()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed load shows what is known so far in place of the loading state.
                updateUI()
            }
        }
    }

    private fun onSocketReceived(rxEvent: Any, openingData: AlfThreadBottomSheetOpeningData) {
        when (rxEvent) {
            is MessageDelta -> {
                // A delta is applied only when both its root message id and its chat match the
                // opened thread.
                val isRelevantToThread = rxEvent.rootMessageId == openingData.messageId &&
                    rxEvent.message.chatId == openingData.chatId

                if (isRelevantToThread) {
                    handleMessageDelta(rxEvent)
                }
            }

            is Message -> {
                // A message is accepted if it is a thread message under the root or is the root
                // message itself, and it is in the same chat.
                val isAlfThreadRelated = (
                    rxEvent.rootMessageId == openingData.messageId &&
                        rxEvent.alfThreadMsg
                    )
                val isSummaryMessage = rxEvent.id == openingData.messageId

                if (rxEvent.chatId == openingData.chatId && (isAlfThreadRelated || isSummaryMessage)) {
                    handleNewMessage(rxEvent)
                }
            }
        }
    }

    private fun handleMessageDelta(delta: MessageDelta) {
        // Copies are edited so that the previous snapshot is never changed in place.
        val updatedMessageMap = currentAlfThreadInfo.messageMap.toMutableMap()
        updatedMessageMap[delta.message.id] = delta.message

        val updatedDeltaMap = currentAlfThreadInfo.deltaMap.toMutableMap()
        // Deltas collect per delta id in arrival order, and the first delta for an id starts a new
        // list.
        val existingDeltas = updatedDeltaMap[delta.id]?.toMutableList() ?: mutableListOf()
        existingDeltas.add(delta.delta)
        updatedDeltaMap[delta.id] = existingDeltas

        currentAlfThreadInfo = AlfThreadInfo(
            messageMap = updatedMessageMap,
            deltaMap = updatedDeltaMap,
        )

        updateUI()
    }

    private fun handleNewMessage(message: Message) {
        val updatedMessageMap = currentAlfThreadInfo.messageMap.toMutableMap()
        updatedMessageMap[message.id] = message

        currentAlfThreadInfo = AlfThreadInfo(
            messageMap = updatedMessageMap,
            deltaMap = currentAlfThreadInfo.deltaMap,
        )

        // The switch to completed happens here, and the header duration comes from this message's
        // thread data, falling back to 0.
        if (currentAlfThreadInfo.isAlfThreadCompleted) {
            isCompleted = true
            val duration = message.alfThread?.duration ?: 0L
            view.showCompletedHeader(duration)
            view.showCompletedContent(currentAlfThreadInfo)
        } else {
            updateUI()
        }
    }

    private fun updateUI() {
        if (isCompleted) {
            view.showCompletedContent(currentAlfThreadInfo)
        } else {
            view.showInProgressContent(currentAlfThreadInfo)

            // The header changes only when a non-empty title exists, so otherwise the previous
            // header stays.
            val lastTitle = currentAlfThreadInfo.lastTitle
            val lastIcon = currentAlfThreadInfo.lastIcon()

            if (!lastTitle.isNullOrEmpty()) {
                view.updateHeader(lastTitle, lastIcon)
            }

            // Only in-progress content scrolls, following new output as it arrives.
            view.scrollToBottom()
        }
    }
}
