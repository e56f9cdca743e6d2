/*
 * Keeps the chat's state in memory and rebuilds the whole row list from it on every change.
 * Messages from the load, from replies to sends and uploads, and from RxBus all pass through
 * `put`, which drops other chats' messages and files agent thread steps under their root. Socket
 * deltas add to per-step lists. `render` merges messages, the language suggestion, workflow
 * buttons and pending uploads, then gives them to `ChatAdapter` sorted by primary key. Sends go
 * through `withChat`, which creates the chat on first use, and action results come back through
 * the handler's shared flow.
 */
package io.channel.plugin.android.feature.chat

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnMessageLanguageChangeActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.ClickedHandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendFilesItem
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityChatBinding
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.activity.photo_album.PhotoAlbumActivity
import io.channel.plugin.android.activity.photo_album.storage.PhotoAlbumStorage
import io.channel.plugin.android.base.presenter.PresenterScope
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.feature.app_command.WamControllerWebViewBottomSheet
import io.channel.plugin.android.feature.chat.dialog.ReactionsDialog
import io.channel.plugin.android.feature.chat.model.ActionHandledResult
import io.channel.plugin.android.feature.chat.model.toTextSpec
import io.channel.plugin.android.feature.chat.usecase.ActionHandler
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.Command
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.event.Trigger
import io.channel.plugin.android.model.socket.Delta
import io.channel.plugin.android.model.socket.MessageDelta
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.PluginStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.util.AppearanceProvider
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.bottomsheet.AlfThreadBottomSheetOpeningData
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.toast.Toast
import java.util.Locale
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The chat screen that the lounge opens (extras: chatId, page; none for a new chat, made with workflowId's workflow
 * when given): the chat's messages from the service, kept up by the socket, in a list whose rows are the message
 * holders, and a footer for the text input (chatPresetMessage fills it). EXTRA_ACTION runs once when it opens; it and
 * the footer's commands go to the action handler, whose results show here. A chat that fails to load finishes with
 * result 23 and its errorState.
 */
class ChatActivity : BaseActivity<ChPluginActivityChatBinding>(), OnHandlingButtonActionListener,
    OnMessageLanguageChangeActionListener {

    /** The chat shown; null for a new chat until its first message creates it. */
    var chatId: String? = null
        /**
         * Set only from the extra at creation, or by `withChat` once the chat has been created.
         */
        private set

    /** Holds the text input. */
    val footer: FrameLayout
        get() = binding.chatFooter

    /**
     * Holds this activity so its rows can call back for photos, reactions, retries and threads.
     */
    internal val adapter = ChatAdapter(this)
    /**
     * Keyed by message id, so a message delivered again by the load, a send reply or the bus
     * replaces the earlier copy instead of adding a row.
     */
    private val messages = HashMap<String, Message>()
    /**
     * Thread steps stay out of `messages`, so they never become rows of their own; the adapter
     * reads them through `alfThreadInfo`.
     */
    private val threadSteps = HashMap<String, MutableMap<String, Message>>() // root id -> step id -> step
    private val threadDeltas = HashMap<String, MutableMap<String, List<Delta>>>() // root id -> step id -> deltas
    /**
     * Uploads not yet finished; `render` adds them as rows, and `replace` swaps or drops them.
     */
    private val sending = mutableListOf<SendItem>()
    /**
     * One shared row whose `requestId` is non-null while a picked button's message is in flight.
     */
    private val clicked = ClickedHandlingButtonItem()
    /**
     * Once set it is never cleared, so the suggestion is built at most once per screen; after that
     * only the user's choices change it, through `copy`.
     */
    private var languageItem: ChatLanguageChangeLogItem? = null
    /**
     * Cancelled in `onDestroy`, which stops the action coroutines and the result collection.
     */
    private val scope = PresenterScope()
    private val actionHandler by lazy { ActionHandler(AppearanceProvider(this)) }
    private var wamControllerWebViewBottomSheet: WamControllerWebViewBottomSheet? = null

    /**
     * Read on each use, so they follow later store changes; empty strings when no plugin or user
     * is loaded.
     */
    private val pluginId get() = PluginStore.get().plugin.get()?.id.orEmpty()
    private val memberId get() = UserStore.get().user.get()?.memberId.orEmpty()

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        chatId = getString("chatId")
        binding.chRecyclerViewChat.adapter = adapter
        val chatFooter = ChatFooterView(this)
        footer.addView(chatFooter)
        getString("chatPresetMessage")?.let { chatFooter.textInput.setText(it) }
        // The bus carries messages of any chat; `put` filters them, and only a kept message
        // triggers a redraw.
        RxBus.bind<Message>({ if (put(it)) render() }, this)
        RxBus.bind<MessageDelta>({ onDelta(it) }, this)
        // Collected for the screen's life: results of the opening action, of footer commands and
        // of WAM events all arrive here.
        scope.launch {
            actionHandler.actionHandledSharedFlow.collect { showActionHandled(it) }
        }
        val id = chatId
        if (id != null) {
            load(id, chatFooter)
        } else if (getString("workflowId") != null) {
            // With a workflow id, the chat is created now so its messages load at once; with
            // neither a chat id nor a workflow id nothing loads, and the first send creates the
            // chat.
            withChat { load(it, chatFooter) }
        }
        @Suppress("DEPRECATION")
        val action = intent.getParcelableExtra<Action>("EXTRA_ACTION")
        // Skipped when the activity is restored from saved state, so the action does not run a
        // second time.
        if (savedInstanceState == null && action != null) runAction(action)
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Runs the [command] composed in the footer, with the text typed for it and its parameters' values. */
    internal fun runCommand(command: Command, inputValue: String?, params: Map<String, Any>) {
        scope.launch {
            // A command with no app id is sent with an empty one.
            actionHandler.handleCommandAction(pluginId, memberId, inputValue, command.appId.orEmpty(), command.name, Trigger.Manual, params)
        }
    }

    /** Posts [text] as the user's message. */
    fun sendText(text: String) = send(mapOf("plainText" to text))

    /** Lets the user pick files to send. */
    fun openAttachmentPicker() {
        // The result comes back to `onActivityResult` under `PICK_FILES`.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_FILES)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A file chooser opened by the WAM sheet; nothing when no sheet is open.
        if (requestCode == FILE_CHOOSER) wamControllerWebViewBottomSheet?.handleFileUploadIntent(resultCode, data)
        // Any other request code, a cancelled pick or missing data ends here.
        if (requestCode != PICK_FILES || resultCode != RESULT_OK || data == null) return
        // A multiple pick arrives in `clipData` (three files give three uris); a single pick may
        // only set `data`, hence the fallback.
        val uris = data.clipData?.let { clip ->
            (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        } ?: listOfNotNull(data.data)
        // Each uri's last path segment becomes the file name shown.
        if (uris.isNotEmpty()) sendFiles(uris.map { FileItem(it.lastPathSegment, it) })
    }

    /** Sends [files], shown as a waiting row until sent, or a failed row to retry. */
    fun sendFiles(files: List<FileItem>) {
        val item = SendFilesItem(chatId, getString("page"), files)
        // The item is listed and drawn before the upload starts, so the waiting row appears at
        // once.
        sending += item
        render()
        upload(item)
    }

    override fun onHandlingButtonClick(id: String, name: String) {
        // One time-based request id ties the clicked row to the message sent for it.
        val requestId = Utils.generateRequestId(System.currentTimeMillis())
        clicked.show(requestId, name, lastMessage()?.workflowButtons)
        render()
        // `done` clears the clicked row only if no later click has replaced its request id in the
        // meantime.
        send(mapOf("plainText" to name, "buttonId" to id), requestId) { if (clicked.matches(requestId)) clicked.clear() }
    }

    override fun onLanguageChangeClick(confirm: Boolean) {
        // Without a suggestion row there is nothing to act on.
        val item = languageItem ?: return
        if (confirm) {
            // Confirming updates the user's language on the server; the row turns confirmed only
            // in the reply handler.
            Api.updateUser(mapOf("language" to item.expectedChangeLanguageCode)).call { user ->
                UserStore.get().user.set(user)
                languageItem = item.copy(isConfirm = true)
                render()
            }.bind(this)
        } else {
            // Declining offers every language but the current one. Picking one makes it the
            // expected language and redraws the row, with no server call.
            val others = item.availableLanguages.filter { it.code != item.actualCurrentLanguageCode }
            AlertDialog.Builder(this).setItems(others.map { it.name }.toTypedArray()) { _, which ->
                languageItem = item.copy(expectedChangeLanguageCode = others[which].code, expectedChangeLanguageName = others[which].name)
                render()
            }.show()
        }
    }

    internal fun retry(item: SendFilesItem) {
        // The recreated item takes the failed one's place in the list, and the upload starts again
        // from the first file.
        val again = item.recreate() as SendFilesItem
        replace(item, again)
        upload(again)
    }

    internal fun showReactions(message: Message) = ReactionsDialog(this, message.reactions.orEmpty()).show()

    /** Opens the photo album over the chat's images, at [fileId]. */
    internal fun openPhotoAlbum(fileId: String) {
        // Messages are stored oldest first, and the album receives only the storage id.
        val id = PhotoAlbumStorage.save(messages.values.sortedBy { it.createdAt })
        IntentUtils.setNextActivity(this, PhotoAlbumActivity::class.java)
            .putExtra("storageId", id)
            .putExtra("attachementId", fileId)
            .startActivity()
    }

    /** Opens the AI agent's thread under [root]. */
    internal fun openAlfThread(root: Message) {
        // A root without a thread record gets a placeholder thread built from its own id; root
        // "m1" gives "thread-m1".
        val thread = root.alfThread ?: MessageAlfThread("thread-${root.id}", "userChat", root.chatId, null, false)
        // Empty when no channel state is loaded.
        val channelId = ChannelStore.get().channelState.get()?.id ?: ""
        ChAlfThreadBottomSheet(this, AlfThreadBottomSheetOpeningData(thread, channelId, root.chatId, root.id)).show()
    }

    /**
     * Empty maps when no step or delta has arrived for this root yet.
     */
    internal fun alfThreadInfo(rootId: String) = AlfThreadInfo(threadSteps[rootId].orEmpty(), threadDeltas[rootId].orEmpty())

    /** The chat's messages; an AI-handled chat tells the footer. A failure ends the screen with result 23. */
    private fun load(id: String, chatFooter: ChatFooterView) {
        Api.getMessages(id)
            .onError {
                // The caller gets the error state in the result, and the screen closes.
                setResult(RESULT_ERROR, Intent().putExtra("errorState", ErrorState(it)))
                finish()
            }
            .call { repo ->
                if (repo.userChat?.handlingType == "alf") chatFooter.showAiAgent()
                // Each loaded message passes through `put` like a bus message, followed by a
                // single render.
                repo.messages.forEach { put(it) }
                render()
            }
            .bind(this)
    }

    /** The action that the screen was opened with, run once. */
    private fun runAction(action: Action) {
        scope.launch {
            when (action) {
                is Action.Command -> actionHandler.handleCommandAction(
                    pluginId, memberId, null, action.attributes.appId, action.attributes.name, Trigger.Message, action.attributes.params.orEmpty()
                )
                is Action.Wam -> actionHandler.handleWamAction(pluginId, memberId, null, action)
                is Action.Web -> actionHandler.handleWebAction(action)
            }
        }
    }

    /** What the action handler came to: the WAM sheet, the browser, or the error toast. */
    private fun showActionHandled(result: ActionHandledResult) {
        // An error whose type has no text of its own falls back to the generic temporary-error
        // text in the toast.
        when (result) {
            is ActionHandledResult.Success.Web -> IntentUtils.setUrl(this, result.url).startActivity()
            is ActionHandledResult.Success.Wam -> {
                val sheet = WamControllerWebViewBottomSheet(
                    context = this,
                    appId = result.appId,
                    wamDataRequestBody = result.wamDataRequestBody,
                    onFileChooserShow = { startActivityForResult(it, FILE_CHOOSER) },
                    onWamEventReceive = { event, appId ->
                        scope.launch { actionHandler.handleWamEvent(pluginId, memberId, null, appId, event) }
                    }
                )
                // Kept so that file chooser results can reach the sheet; dropped again on Close.
                wamControllerWebViewBottomSheet = sheet
                // Shown under this bind action, which the Close result unbinds by the same key.
                sheet.show(this, BindAction.SHOW_WAM_CONTROLLER)
            }
            is ActionHandledResult.Fail.Error -> Toast.show(
                this,
                result.type.toTextSpec().getText(this)?.toString() ?: ResUtils.getString(this, "ch.command.action.toast.temporary_error"),
                Toast.Image(R.drawable.ch_icon_error_triangle_filled, ColorSpec.Semantic(R.color.ch_bgtxt_absolute_white_light))
            )
            is ActionHandledResult.Close -> {
                unbind(BindAction.SHOW_WAM_CONTROLLER)
                wamControllerWebViewBottomSheet = null
            }
        }
    }

    /**
     * Adds the request id to the fields; a caller that must match the reply passes its own id.
     * `done` runs before the reply is stored and drawn, so the clicked row and the real message
     * change in the same render.
     */
    private fun send(
        fields: Map<String, Any>,
        requestId: String = Utils.generateRequestId(System.currentTimeMillis()),
        done: () -> Unit = {},
    ) = withChat { id ->
        Api.sendMessage(id, fields + ("requestId" to requestId))
            .call {
                done()
                put(it.message)
                render()
            }
            .bind(this)
    }

    /**
     * Uploads the files one at a time, moving to the next index on each success. Past the last
     * file the item leaves the list; two files go index 0, then 1, then 2 removes it. An
     * unreadable file or a failed request marks the whole item failed, and the remaining files are
     * not sent.
     */
    private fun upload(item: SendFilesItem, index: Int = 0) {
        val file = item.files.getOrNull(index)
        if (file == null) {
            replace(item, null)
            return
        }
        // Any failure to open or read, including a missing uri or stream, becomes null.
        val data = runCatching { contentResolver.openInputStream(file.uri!!)!!.use { it.readBytes() } }.getOrNull()
        if (data == null) {
            replace(item, item.recreateWithSendingStateOf(SendingState.FAIL))
            return
        }
        // The bytes go up as Base64 without line breaks, and a file with no name is sent as
        // "file".
        val body = mapOf("requestId" to item.requestId, "name" to (file.name ?: "file"), "data" to Base64.encodeToString(data, Base64.NO_WRAP))
        withChat { id ->
            Api.sendFile(id, body)
                .onError { replace(item, item.recreateWithSendingStateOf(SendingState.FAIL)) }
                .call {
                    put(it.message)
                    upload(item, index + 1)
                }
                .bind(this)
        }
    }

    /**
     * The new item is appended at the end; its place on screen comes from the sort in `render`.
     */
    private fun replace(old: SendItem, new: SendItem?) {
        sending.remove(old)
        new?.let { sending += it }
        render()
    }

    /**
     * Runs `block` with the chat id. When there is none yet, it first creates the chat with the
     * workflow id, which may be null, and runs `block` from the reply.
     */
    private fun withChat(block: (String) -> Unit) {
        val id = chatId
        if (id != null) {
            block(id)
            return
        }
        Api.createUserChat(getString("workflowId"))
            .call {
                chatId = it.userChat.id
                block(it.userChat.id)
            }
            .bind(this)
    }

    /** Keeps a message of this chat; false for another chat's. */
    private fun put(message: Message): Boolean {
        // Messages for any other chat are dropped, and the caller gets false so it skips the
        // redraw.
        if (message.chatId != chatId) return false
        val root = message.rootMessageId
        // Thread steps are stored under their root; a thread message with no root is kept as an
        // ordinary message.
        if (message.alfThreadMsg && root != null) {
            threadSteps.getOrPut(root) { HashMap() }[message.id] = message
        } else {
            messages[message.id] = message
        }
        return true
    }

    private fun onDelta(event: MessageDelta) {
        val step = event.message
        // A delta whose step has no root is ignored.
        val root = step.rootMessageId ?: return
        if (step.chatId != chatId) return
        // `putIfAbsent` keeps a copy of the step already stored, for example a full message from
        // the bus, instead of the delta's.
        threadSteps.getOrPut(root) { HashMap() }.putIfAbsent(step.id, step)
        val deltas = threadDeltas.getOrPut(root) { HashMap() }
        // Deltas append in arrival order; two events for step s1 give s1 -> [d1, d2].
        deltas[step.id] = deltas[step.id].orEmpty() + event.delta
        render()
    }

    /**
     * The newest message by `createdAt`, or null when none is kept.
     */
    private fun lastMessage() = messages.values.maxByOrNull { it.createdAt }

    /** The rows in key order: messages, the language suggestion, the buttons to pick, the picked one, files in sending. */
    private fun render() {
        // Runs first, so a suggestion built now appears in this same render.
        suggestLanguage()
        val rows = mutableListOf<MessageItem>()
        messages.values.mapTo(rows) { ChatMessageItem(it) }
        languageItem?.let { rows += it }
        val last = lastMessage()
        val buttons = last?.workflowButtons
        // While a click is pending, its row shows instead of the buttons. Buttons show only when
        // the newest message is not from the user and has buttons.
        if (clicked.requestId != null) {
            rows += clicked
        } else if (last != null && last.personType != "user" && !buttons.isNullOrEmpty()) {
            rows += HandlingButtonItem(last.createdAt, buttons)
        }
        rows += sending
        // The sort by primary key alone decides row order, not the order in which rows were added
        // above.
        adapter.submit(rows.sortedBy { it.primaryKey })
    }

    /** Suggests changing the chat language (the user's) to the one the messenger is shown in, when they differ. */
    private fun suggestLanguage() {
        // No new suggestion when one exists, when there is no user language or no message, or when
        // both languages already match.
        if (languageItem != null) return
        val current = UserStore.get().user.get()?.language ?: return
        val shown = SettingsStore.get().language.get().toString()
        val origin = lastMessage() ?: return
        if (current == shown) return
        // Offers every language option, each named in the language the messenger is shown in.
        val languages = com.dordavel.channel.plugin.android.open.option.Language.values().map {
            Language(it.toString(), languageName(it.toString()))
        }
        // The current language goes as its translation key, which the row looks up.
        languageItem = ChatLanguageChangeLogItem(origin, "ch.language.$current", current, shown, languageName(shown), false, languages)
    }

    /**
     * Names the code in the messenger's language; "ko" shown in English gives "Korean".
     */
    private fun languageName(code: String) = Locale(code).getDisplayLanguage(Locale(SettingsStore.get().language.get().toString()))

    companion object {
        // Request codes that `onActivityResult` tells apart; `RESULT_ERROR` is the result code
        // `load` sets on failure.
        private const val PICK_FILES = 31
        private const val FILE_CHOOSER = 4000
        private const val RESULT_ERROR = 23
    }
}
