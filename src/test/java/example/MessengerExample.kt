/*
 * Boots the messenger SDK against a local MessengerServer loaded from a seed file and prints what
 * the stores hold. It then runs three flows in sequence: listing the user's chats through Api,
 * receiving a message pushed over the socket, and opening the messenger, a new chat and a workflow
 * from a plain activity. The server's URLs are written to system properties before
 * ChannelIO.initialize, and every asynchronous step is awaited through idleUntil, which pumps the
 * main looper. Order matters here: boot must finish and the socket be READY before the push step,
 * and the socket is disconnected before use closes the server.
 */
package example

import android.app.Activity
import android.os.Looper
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.RxBus
import io.channel.plugin.android.feature.chat.ChatActivity
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.feature.lounge.LoungeActivity
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.PluginStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessengerServer

/**
 * Starts the service stand-in and boots the messenger against it, with input from the command line:
 * -Dseed=stubs/server/messenger-seed.json -DpluginKey=plugin-key-1 -DmemberId=member-1 -Dchat=chat-1 -Dtext=Hello
 * -Dpreset=Hi -Dworkflow=workflow-1 (the new chat that ChannelIO.openChat opens with the preset text, and openWorkflow's)
 */
@RunWith(RobolectricTestRunner::class)
class MessengerExample {
    /**
     * Runs the main looper's queued tasks every 5 ms until done returns true or 10 seconds pass;
     * on timeout it returns quietly, so the next step prints whatever state it finds instead of
     * failing.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun run() {
        MessengerServer(File(System.getProperty("seed", "stubs/server/messenger-seed.json"))).use { server ->
            System.setProperty("messenger.endpoint", server.url())
            System.setProperty("messenger.socket", server.socketUrl())
            println("stand-in at ${server.url()}, socket ${server.socketUrl()}")
            ChannelIO.initialize(RuntimeEnvironment.getApplication())

            // Set by the boot callback, which only runs while idleUntil pumps the looper; the wait
            // also requires the socket state's name to be READY.
            var booted = false
            ChannelIO.boot(System.getProperty("pluginKey", "plugin-key-1"), System.getProperty("memberId", "member-1")) { error ->
                println("boot: " + (error?.let { "failed, HTTP ${it.statusCode}" } ?: "done"))
                booted = true
            }
            idleUntil { booted && SocketStore.get().socketState.get().name == "READY" }
            println("user = ${UserStore.get().user.get()}")
            println("channel = ${ChannelStore.get().channelState.get()}")
            println("plugin = ${PluginStore.get().plugin.get()}, language = ${SettingsStore.get().language.get()}")
            println("session JWT = ${ChannelFrontJWT.getJwt()}, socket = ${SocketStore.get().socketState.get()}")

            var done = false
            // Either callback sets done, so the wait below ends on failure as well as on success.
            Api.getUserChats("DESC", null, 50)
                .onError { println("user chats: failed, HTTP ${it.statusCode}"); done = true }
                .call { repo ->
                    repo.userChats?.forEach { chat ->
                        val session = repo.sessions?.firstOrNull { it.chatId == chat.id }
                        // Session and last message are matched to a chat by chatId, taking the
                        // first match; a chat with no session prints unread 0, and one without a
                        // message prints null as its last text.
                        val last = repo.messages?.firstOrNull { it.chatId == chat.id }
                        println("chat ${chat.id} ${chat.state}: unread ${session?.unread ?: 0}, last \"${last?.plainText}\"")
                    }
                    done = true
                }
            idleUntil { done }

            // The binding is held in owner's Binders so that unbindAll can drop it once the push
            // has been seen.
            val owner = object : BinderOwner { override val binders = Binders() }
            var pushed: UserChatSocketData? = null
            RxBus.bind<UserChatSocketData>({ pushed = it }, owner)
            // unread is read before the message is added, so the wait can tell when the socket
            // event has changed it; if it never changes, the wait runs out after 10 seconds.
            val unread = UserStore.get().user.get()?.unread
            server.addMessage(System.getProperty("chat", "chat-1"), "manager", "manager-1", System.getProperty("text", "Hello"))
            idleUntil { pushed != null && UserStore.get().user.get()?.unread != unread }
            println("pushed: chat ${pushed?.userChat?.id}, message \"${pushed?.message?.plainText}\" from ${pushed?.manager?.getName()}; user unread = ${UserStore.get().user.get()?.unread}")
            owner.binders.unbindAll()

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelIO.showMessenger(activity)
            // nextStartedActivity takes the intent that showMessenger started off the queue; its
            // page extra is printed as it is, null when absent.
            val intent = shadowOf(activity).nextStartedActivity
            println("showMessenger started ${intent.component?.className} with page=${intent.getStringExtra("page")}")

            // Launches the next intent started from activity as a LoungeActivity, waits until the
            // lounge starts an activity for result, and builds a ChatActivity from that intent;
            // each open call below is followed by exactly one call of this helper.
            fun chatFromLounge(): ChatActivity {
                val lounge = Robolectric.buildActivity(LoungeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
                idleUntil { shadowOf(lounge).peekNextStartedActivityForResult() != null }
                return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(lounge).nextStartedActivityForResult.intent).setup().get()
            }
            ChannelIO.openChat(activity, null, System.getProperty("preset", "Hi"))
            val chat = chatFromLounge()
            // Reads the text from the first footer child's edit field, which shows whether the
            // preset given to openChat reached the new chat's input.
            println("openChat: new chat, input \"${(chat.footer.getChildAt(0) as ChatFooterView).textInput.binding.chEditChatInput.text}\"")
            ChannelIO.openWorkflow(activity, System.getProperty("workflow", "workflow-1"))
            val flow = chatFromLounge()
            // flow.chatId stays null until the chat exists, which keeps the condition false; the
            // wait then ends once the server has at least one message for that chat.
            idleUntil { flow.chatId?.let { server.messages(it).isNotEmpty() } == true }
            println("openWorkflow: new chat ${flow.chatId}, first message \"${flow.chatId?.let { server.messages(it).firstOrNull()?.get("plainText")?.asString }}\"")
            // Disconnects the socket before use closes the server.
            SocketManager.get().disconnect()
        }
    }
}
