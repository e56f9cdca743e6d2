// Stand-in for the messenger's chat service (its front REST API, its app store API and its socket), which
// can't be reached here. Runs on 127.0.0.1 with free ports; the app reaches it through the settings
// messenger.endpoint (url()) and messenger.socket (socketUrl()). Its state comes from a seed JSON file
// (stubs/server/messenger-seed.json) and is kept in memory; every answer is computed from that state.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * REST under /front/ (boot, user chats, managers, AI-agent threads and their stop, apps and commands, lounge and its media, the user's own settings) and /app-store/ (auth tokens, commands,
 * medium links, app widgets, the WAM controller page), and a WebSocket that takes typing events and pushes {"event", "data"} when
 * the state changes. Every call but boot and token refresh needs the session JWT (x-session) that boot gave.
 */
class MessengerServer(seed: File) : AutoCloseable {
    /** Each request as "METHOD path" with its headers. */
    val requests = CopyOnWriteArrayList<Pair<String, Headers>>()
    /** The marketing link clicks reported, each with chatId, type, id and url. */
    val marketingClicks: List<JsonObject> get() = synchronized(this) { state.getAsJsonArray("marketingClicks")?.map { it.asJsonObject }.orEmpty() }
    /** The marketing messages reported as shown, each with chatId, type and id. */
    val marketingViews: List<JsonObject> get() = synchronized(this) { state.getAsJsonArray("marketingViews")?.map { it.asJsonObject }.orEmpty() }
    /** The app commands called, each with appId, name and the call's body (input, params, trigger, language). */
    val commandCalls = CopyOnWriteArrayList<JsonObject>()
    /** The typing events that the socket received, each with its userId. */
    val typings = CopyOnWriteArrayList<JsonObject>()

    private val gson = Gson()
    private val state = JsonParser.parseString(seed.readText()).asJsonObject
    private val sessionUsers = HashMap<String, String>() // session JWT -> user id
    private val refreshTokens = HashMap<String, JsonObject>() // refresh token -> its token, appId and pluginId
    private val sockets = CopyOnWriteArrayList<Connection>()
    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val socketServer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        front()
        chat()
        appStore()
        chatInput()
        http.createContext("/", ::serve)
        http.createContext("/app-store/public/wam-controller/v1/", ::wamController)
        http.start()
        thread(isDaemon = true) {
            while (true) {
                val socket = try { socketServer.accept() } catch (closed: IOException) { break }
                thread(isDaemon = true) { openSocket(socket) }
            }
        }
    }

    fun url() = "http://127.0.0.1:" + http.address.port

    fun socketUrl() = "ws://127.0.0.1:" + socketServer.localPort + "/socket"

    /** The messages kept for the chat [chatId], in the order they came. */
    fun messages(chatId: String): List<JsonObject> = synchronized(this) { items("messages").filter { it.str("chatId") == chatId } }

    /** Sets the oldest SDK version that boot accepts. */
    fun requireSdk(version: String) = synchronized(this) { state.getAsJsonObject("plugin").addProperty("minimumSdkVersion", version) }

    /** A manager or bot writes in a chat: the chat, its session and its user change, and the user's sockets hear of it. */
    fun addMessage(chatId: String, personType: String, personId: String, text: String, fields: JsonObject? = null): JsonObject = synchronized(this) {
        val chat = items("userChats").first { it.str("id") == chatId }
        val now = System.currentTimeMillis()
        val message = obj("id" to "msg-" + UUID.randomUUID(), "chatId" to chatId, "personType" to personType,
            "personId" to personId, "createdAt" to now, "plainText" to text)
        fields?.entrySet()?.forEach { message.add(it.key, it.value) }
        state.getAsJsonArray("messages").add(message)
        chat.addProperty("updatedAt", now)
        val session = items("sessions").firstOrNull { it.str("chatId") == chatId }
            ?: obj("id" to "session-" + UUID.randomUUID(), "chatId" to chatId, "alert" to 0, "unread" to 0)
                .also { state.getAsJsonArray("sessions").add(it) }
        val user = user(chat.str("userId")!!)
        for (counted in listOf(session, user)) {
            counted.addProperty("unread", counted.get("unread").asInt + 1)
            counted.addProperty("alert", counted.get("alert").asInt + 1)
            counted.addProperty("updatedAt", now)
        }
        val userId = user.str("id")!!
        push(userId, "message", message)
        push(userId, "userChat", obj("userChat" to chat, "message" to message,
            "manager" to persons("manager", listOf(message)).firstOrNull(), "bot" to persons("bot", listOf(message)).firstOrNull()))
        push(userId, "session", obj("session" to session, "removed" to false))
        push(userId, "user", user)
        message
    }

    /** The service shows [fields] (plainText, marketing, files, webPage, form, buttons) as a popup message in the chat's user's app. */
    fun pushPopup(chatId: String, fields: JsonObject): JsonObject = synchronized(this) {
        val chat = items("userChats").first { it.str("id") == chatId }
        val message = fields.deepCopy().apply {
            addProperty("id", "msg-" + UUID.randomUUID()); addProperty("chatId", chatId); addProperty("createdAt", System.currentTimeMillis())
        }
        state.getAsJsonArray("messages").add(message)
        push(chat.str("userId")!!, "popup", message)
        message
    }

    /**
     * The AI agent writes a step (its [title] and [text]) of the thread under the message [rootId]: the text streams
     * word by word as deltas, then the step's message; with [durationMs] the thread ends and its root message is pushed.
     */
    fun addAlfStep(chatId: String, rootId: String, title: String, text: String, durationMs: Long? = null): JsonObject = synchronized(this) {
        val userId = items("userChats").first { it.str("id") == chatId }.str("userId")!!
        val root = items("messages").first { it.str("id") == rootId }
        val step = obj("id" to "msg-" + UUID.randomUUID(), "chatId" to chatId, "personType" to "bot", "personId" to "bot-1",
            "createdAt" to System.currentTimeMillis(), "rootMessageId" to rootId, "alfThreadMsg" to true,
            "alfProgress" to obj("step" to "search", "title" to title, "completed" to false, "iconName" to "search"))
        text.split(Regex("(?<= )")).forEachIndexed { index, word ->
            push(userId, "messageDelta", obj("message" to step, "delta" to obj("index" to index, "field" to "plainText", "value" to word)))
        }
        step.getAsJsonObject("alfProgress").addProperty("plainText", text)
        state.getAsJsonArray("messages").add(step)
        push(userId, "message", step)
        if (durationMs != null) {
            root.add("alfThread", obj("id" to "thread-$rootId", "chatType" to "userChat", "chatId" to chatId, "duration" to durationMs, "completed" to true))
            push(userId, "message", root)
        }
        step
    }

    private fun front() {
        route("POST", "/front/boot", auth = false) { c ->
            val plugin = state.getAsJsonObject("plugin")
            if (c.body.str("pluginKey") != plugin.str("key")) throw Answer(422, "unknown plugin key")
            // An SDK older than the plugin's minimum (x-channel-sdk: android/<version>) is told to update.
            val sdk = c.headers.getFirst("x-channel-sdk")?.substringAfter('/')?.split('.')?.map { it.toIntOrNull() ?: 0 }.orEmpty()
            val minimum = plugin.str("minimumSdkVersion")?.split('.')?.map { it.toIntOrNull() ?: 0 }.orEmpty()
            val older = sdk.zip(minimum).firstOrNull { it.first != it.second }?.let { it.first < it.second } ?: (sdk.size < minimum.size)
            if (older) throw Answer(426, "unsupported version")
            val memberId = c.body.str("memberId")
            val user = items("users").firstOrNull { memberId != null && it.str("memberId") == memberId }
                ?: obj("id" to "user-" + UUID.randomUUID(), "memberId" to memberId, "language" to "en",
                    "type" to if (memberId == null) "lead" else "member", "alert" to 0, "unread" to 0,
                    "constrainted" to false, "updatedAt" to System.currentTimeMillis()).also { state.getAsJsonArray("users").add(it) }
            val jwt = "session-" + UUID.randomUUID()
            sessionUsers[jwt] = user.str("id")!!
            obj("channel" to state.get("channel"), "user" to user, "plugin" to obj("id" to plugin.str("id")), "sessionJwt" to jwt)
        }
        // Paged by cursor: next is the offset of the following page, absent on the last one.
        route("GET", "/front/user-chats") { c ->
            val sorted = items("userChats").filter { it.str("userId") == c.userId }.sortedBy { it.get("updatedAt").asLong }
            val chats = if (c.query("sortOrder") == "DESC") sorted.reversed() else sorted
            val from = c.query("since")?.toIntOrNull() ?: 0
            val limit = c.query("limit")?.toIntOrNull() ?: 25
            val page = chats.drop(from).take(limit)
            val ids = page.map { it.str("id") }.toSet()
            val messages = ids.mapNotNull { id -> chatMessages(id).maxByOrNull { it.get("createdAt").asLong } }
            obj("next" to (from + limit).takeIf { it < chats.size }?.toString(), "userChats" to page,
                "sessions" to items("sessions").filter { it.str("chatId") in ids }, "messages" to messages,
                "managers" to persons("manager", messages), "bots" to persons("bot", messages))
        }
        route("DELETE", "/front/user-chats/([^/]+)") { c ->
            val chatId = userChat(c, c.path[0]).str("id")
            for (name in listOf("userChats", "sessions", "messages")) {
                state.getAsJsonArray(name).removeAll { it.asJsonObject.str(if (name == "userChats") "id" else "chatId") == chatId }
            }
            null
        }
        route("PUT", "/front/user-chats/read-all") { c ->
            val now = System.currentTimeMillis()
            val userId = c.userId!!
            val ids = items("userChats").filter { it.str("userId") == userId }.map { it.str("id") }.toSet()
            val unread = items("sessions").filter { it.str("chatId") in ids && (it.get("unread").asInt > 0 || it.get("alert").asInt > 0) }
            val user = user(userId)
            for (read in unread + user) {
                read.addProperty("unread", 0)
                read.addProperty("alert", 0)
                read.addProperty("updatedAt", now)
            }
            unread.forEach { push(userId, "session", obj("session" to it, "removed" to false)) }
            push(userId, "user", user)
            null
        }
        route("GET", "/front/managers") { c ->
            val ids = c.queryAll("id")
            obj("managers" to items("managers").filter { it.str("id") in ids })
        }
        // The lounge, with the AI agent's quick publish when the seed gives the session's user one.
        route("GET", "/front/lounge") { c ->
            val lounge = state.getAsJsonObject("lounge")?.deepCopy() ?: throw Answer(503, "lounge unavailable")
            lounge.apply { add("alfQuickPublish", state.getAsJsonObject("alfQuickPublishes")?.get(c.userId)) }
        }
        // The channel's lounge media (its Instagram account with its images); a channel without media has none to show.
        route("GET", "/front/channels/([^/]+)/media") { c ->
            state.getAsJsonObject("media")?.get(c.path[0]) ?: JsonObject()
        }
        route("GET", "/front/users/me") { c -> user(c.userId!!) }
        // Only the subscription flags can be changed; the user's sockets hear of the change.
        route("PATCH", "/front/users/me") { c ->
            val user = user(c.userId!!)
            for (field in listOf("unsubscribeTexting", "unsubscribeEmail", "language")) c.body?.get(field)?.let { user.add(field, it) }
            push(c.userId, "user", user)
            user
        }
        // A marketing message shown, kept in the state's marketingViews.
        route("POST", "/front/user-chats/([^/]+)/marketings/([^/]+)/([^/]+)/view") { c ->
            userChat(c, c.path[0])
            if (!state.has("marketingViews")) state.add("marketingViews", JsonArray())
            state.getAsJsonArray("marketingViews").add(obj("chatId" to c.path[0], "type" to c.path[1], "id" to c.path[2]))
            null
        }
        // A marketing link's click, kept in the state's marketingClicks.
        route("POST", "/front/user-chats/([^/]+)/marketings/([^/]+)/([^/]+)/click") { c ->
            userChat(c, c.path[0])
            if (!state.has("marketingClicks")) state.add("marketingClicks", JsonArray())
            state.getAsJsonArray("marketingClicks").add(obj("chatId" to c.path[0], "type" to c.path[1], "id" to c.path[2], "url" to c.query("url")))
            null
        }
        route("GET", "/front/user-chats/([^/]+)/messages/([^/]+)/alf-thread") { c ->
            userChat(c, c.path[0])
            val messages = items("messages").filter { it.str("chatId") == c.path[0] && it.str("rootMessageId") == c.path[1] }
            withPersons(messages)
        }
    }

    /**
     * The chat screen's routes: a chat (with its messages, its agent threads' too), a new chat (with a workflow of the
     * seed's: its bot writes the workflow's first message and buttons), a user's message or file.
     */
    private fun chat() {
        route("GET", "/front/user-chats/([^/]+)/messages") { c ->
            val chat = userChat(c, c.path[0])
            val messages = items("messages").filter { it.str("chatId") == c.path[0] }.sortedBy { it.get("createdAt").asLong }
            withPersons(messages).apply { add("userChat", chat) }
        }
        route("POST", "/front/user-chats") { c ->
            val workflow = c.query("workflowId")?.let { state.getAsJsonObject("workflows").getAsJsonObject(it) ?: throw Answer(404, "no such workflow") }
            val chat = obj("id" to "chat-" + UUID.randomUUID(), "userId" to c.userId, "state" to "opened",
                "handlingType" to "bot", "updatedAt" to System.currentTimeMillis())
            state.getAsJsonArray("userChats").add(chat)
            workflow?.let { addMessage(chat.str("id")!!, "bot", "bot-1", it.str("plainText")!!, obj("workflowButtons" to it.get("workflowButtons"))) }
            obj("userChat" to chat)
        }
        // A picked workflow button comes as its buttonId, kept on the message.
        route("POST", "/front/user-chats/([^/]+)/messages") { c ->
            obj("message" to userMessage(c, obj("plainText" to c.body.str("plainText"), "buttonId" to c.body.str("buttonId"))))
        }
        // The file comes in base64 (data); an empty one is refused.
        route("POST", "/front/user-chats/([^/]+)/files") { c ->
            val size = Base64.getDecoder().decode(c.body.str("data").orEmpty()).size
            if (size == 0) throw Answer(422, "empty file")
            val name = c.body.str("name")!!
            val type = if (Regex("(?i).*\\.(png|jpe?g|gif|webp)").matches(name)) "image" else "file"
            val file = obj("id" to "file-" + UUID.randomUUID(), "name" to name, "type" to type, "size" to size)
            obj("message" to userMessage(c, obj("files" to listOf(file))))
        }
    }

    /** The user's message in the chat c.path[0], with [fields]; the user's sockets hear of it. */
    private fun userMessage(c: Call, fields: JsonObject): JsonObject {
        val chat = userChat(c, c.path[0])
        val now = System.currentTimeMillis()
        val message = obj("id" to "msg-" + UUID.randomUUID(), "chatId" to c.path[0], "personType" to "user",
            "personId" to c.userId, "createdAt" to now, "requestId" to c.body.str("requestId"))
        fields.entrySet().forEach { message.add(it.key, it.value) }
        state.getAsJsonArray("messages").add(message)
        chat.addProperty("updatedAt", now)
        push(c.userId!!, "message", message)
        return message
    }

    private fun appStore() {
        route("POST", "/app-store/plugins/([^/]+)/apps/([^/]+)/auth-tokens") { c ->
            plugin(c.path[0])
            val userId = sessionUsers[c.body.str("jwt")] ?: throw Answer(401, "invalid session")
            issueToken(c.path[0], c.path[1], userId)
        }
        route("PUT", "/app-store/auth-tokens/refresh", auth = false) { c -> // the refresh token is the credential
            val old = refreshTokens.remove(c.body.str("refreshToken")) ?: throw Answer(401, "unknown refresh token")
            if (old.get("refresh_token_expires_at").asLong <= System.currentTimeMillis()) throw Answer(401, "refresh token expired")
            issueToken(old.str("pluginId")!!, old.str("appId")!!, old.str("userId")!!)
        }
        route("PUT", "/app-store/plugins/([^/]+)/apps/([^/]+)/commands/([^/]+)") { c ->
            plugin(c.path[0])
            commandCalls += obj("appId" to c.path[1], "name" to c.path[2], "body" to c.body)
            state.getAsJsonObject("commands").get(c.path[1] + "/" + c.path[2]) ?: throw Answer(404, "no such command")
        }
        route("GET", "/app-store/plugins/([^/]+)/medium-links/([^/]+)") { c ->
            plugin(c.path[0])
            val url = state.getAsJsonObject("mediumLinks").get(c.path[1]) ?: throw Answer(404, "no such medium link")
            obj("type" to "web", "attributes" to obj("url" to url))
        }
        route("PUT", "/app-store/plugins/([^/]+)/app-widgets/([^/]+)/trigger") { c ->
            plugin(c.path[0])
            state.getAsJsonObject("appWidgets").get(c.path[1]) ?: throw Answer(404, "no such app widget")
        }
    }

    /**
     * The WAM controller page: it shows the WAM given in its query (wam_data) and posts the app's events
     * (command, close, onAuthTokenUpdated after refreshing its token here) to channelMobileWamController.
     */
    private fun wamController(exchange: HttpExchange) {
        requests += exchange.requestMethod + " " + exchange.requestURI.path to exchange.requestHeaders
        val bytes = WAM_CONTROLLER_PAGE.toByteArray()
        exchange.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun chatInput() {
        route("GET", "/front/apps") { obj("apps" to state.getAsJsonArray("apps"), "commands" to state.getAsJsonArray("appCommands")) }
        // The user stops the AI agent: each thread in the chat that has not ended ends, and its root message is pushed.
        route("POST", "/front/user-chats/([^/]+)/alf/cancel") { c ->
            val chatId = userChat(c, c.path[0]).str("id")
            val open = items("messages").filter { it.str("chatId") == chatId && it.get("alfThreadMsg")?.asBoolean == true }.mapNotNull { it.str("rootMessageId") }.toSet()
            for (root in items("messages").filter { it.str("id") in open && it.getAsJsonObject("alfThread")?.get("completed")?.asBoolean != true }) {
                root.add("alfThread", obj("id" to "thread-" + root.str("id"), "chatType" to "userChat", "chatId" to chatId, "completed" to true))
                push(c.userId!!, "message", root)
            }
            null
        }
    }

    /** A new token pair, scoped to the plugin and the member; the refresh token can be used once. */
    private fun issueToken(pluginId: String, appId: String, userId: String): JsonObject {
        val now = System.currentTimeMillis()
        val token = obj("access_token" to "access-" + UUID.randomUUID(),
            "expires_at" to now + state.get("accessTokenTtlSeconds").asLong * 1000,
            "refresh_token" to "refresh-" + UUID.randomUUID(),
            "refresh_token_expires_at" to now + state.get("refreshTokenTtlSeconds").asLong * 1000,
            "scope" to listOf("channel-$pluginId", "user-" + user(userId).str("memberId")))
        refreshTokens[token.str("refresh_token")!!] = token.deepCopy().apply {
            addProperty("pluginId", pluginId); addProperty("appId", appId); addProperty("userId", userId)
        }
        return token
    }

    // --- state ---

    private fun items(name: String) = state.getAsJsonArray(name).map { it.asJsonObject }

    private fun user(id: String) = items("users").first { it.str("id") == id }

    private fun plugin(id: String) {
        if (state.getAsJsonObject("plugin").str("id") != id) throw Answer(404, "no such plugin")
    }

    private fun userChat(c: Call, chatId: String) =
        items("userChats").firstOrNull { it.str("id") == chatId && it.str("userId") == c.userId } ?: throw Answer(404, "no such chat")

    /** A chat's own messages, without the AI-agent threads' messages. */
    private fun chatMessages(chatId: String?) =
        items("messages").filter { it.str("chatId") == chatId && it.get("alfThreadMsg")?.asBoolean != true }

    /** The managers or bots who wrote [messages]. */
    private fun persons(type: String, messages: List<JsonObject>): List<JsonObject> {
        val ids = messages.filter { it.str("personType") == type }.map { it.str("personId") }.toSet()
        return items(type + "s").filter { it.str("id") in ids }
    }

    /** [messages] with the managers and bots who sent them. */
    private fun withPersons(messages: List<JsonObject>) =
        obj("messages" to messages, "managers" to persons("manager", messages), "bots" to persons("bot", messages))

    private fun JsonObject?.str(name: String): String? = this?.get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun obj(vararg fields: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*fields)).asJsonObject

    // --- REST ---

    private class Call(val path: List<String>, private val query: Map<String, List<String>>, val body: JsonObject?, val userId: String?, val headers: Headers) {
        fun query(name: String) = query[name]?.firstOrNull()
        fun queryAll(name: String) = query[name].orEmpty()
    }

    private class Route(val method: String, val pattern: Regex, val auth: Boolean, val handle: (Call) -> Any?)

    private class Answer(val status: Int, message: String) : Exception(message)

    /** Adds an endpoint: [path] is a regex whose groups become Call.path; the answer is sent as JSON (null: {}). */
    private fun route(method: String, path: String, auth: Boolean = true, handle: (Call) -> Any?) {
        routes += Route(method, Regex(path), auth, handle)
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += exchange.requestMethod + " " + path to exchange.requestHeaders
        val (status, answer) = try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) {
                val match = routes.firstNotNullOfOrNull { r -> r.pattern.matchEntire(path)?.takeIf { r.method == exchange.requestMethod }?.let { r to it } }
                    ?: throw Answer(404, "no such endpoint")
                val userId = sessionUsers[exchange.requestHeaders.getFirst("x-session")]
                if (match.first.auth && userId == null) throw Answer(401, "no session")
                val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                    .map { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
                    .groupBy({ it.first }, { it.second })
                val body = if (text.isBlank()) null else JsonParser.parseString(text).asJsonObject
                200 to match.first.handle(Call(match.second.groupValues.drop(1), query, body, userId, exchange.requestHeaders))
            }
        } catch (e: Answer) {
            e.status to obj("message" to e.message)
        } catch (e: RuntimeException) {
            400 to obj("message" to e.toString())
        }
        val bytes = gson.toJson(answer ?: JsonObject()).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // --- socket (WebSocket, text frames) ---

    private inner class Connection(private val out: OutputStream, val userId: String) {
        fun write(opcode: Int, payload: ByteArray) = synchronized(out) {
            out.write(0x80 or opcode)
            when {
                payload.size < 126 -> out.write(payload.size)
                payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xff) }
                else -> { out.write(127); for (i in 7 downTo 0) out.write((payload.size.toLong() shr (8 * i)).toInt() and 0xff) }
            }
            out.write(payload)
            out.flush()
        }

        fun close() = runCatching { out.close() }
    }

    private fun push(userId: String, event: String, data: Any?) {
        val text = gson.toJson(obj("event" to event, "data" to data)).toByteArray()
        sockets.filter { it.userId == userId }.forEach { runCatching { it.write(0x1, text) } }
    }

    private fun openSocket(socket: Socket) = socket.use {
        val input = socket.getInputStream()
        val out = socket.getOutputStream()
        val headers = readHeaders(input)
        val userId = synchronized(this) { sessionUsers[headers["x-session"]] }
        val key = headers["sec-websocket-key"]
        if (userId == null || key == null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        // Listed before the client hears it is open, so that nothing pushed after that is missed.
        val connection = Connection(out, userId)
        sockets += connection
        synchronized(out) {
            out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        }
        try {
            while (true) {
                val (opcode, payload) = readFrame(input) ?: break
                when (opcode) {
                    0x1 -> received(userId, JsonParser.parseString(payload.toString(Charsets.UTF_8)).asJsonObject)
                    0x8 -> { connection.write(0x8, payload); break }
                    0x9 -> connection.write(0xA, payload)
                }
            }
        } catch (closed: IOException) {
        } finally {
            sockets -= connection
        }
    }

    private fun received(userId: String, message: JsonObject) {
        if (message.str("event") == "typing") typings += message.getAsJsonObject("data").deepCopy().apply { addProperty("userId", userId) }
    }

    private fun readHeaders(input: InputStream): Map<String, String> {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: break)
        return head.lines().drop(1).filter { ':' in it }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
    }

    private fun readFrame(input: InputStream): Pair<Int, ByteArray>? {
        val first = input.read()
        val second = input.read()
        if (first < 0 || second < 0) return null
        var length = (second and 0x7f).toLong()
        if (length >= 126) length = (0 until if (length == 126L) 2 else 8).fold(0L) { n, _ -> (n shl 8) or input.read().toLong() }
        val mask = if (second and 0x80 != 0) input.readNBytes(4) else null
        val payload = input.readNBytes(length.toInt())
        mask?.let { for (i in payload.indices) payload[i] = (payload[i].toInt() xor it[i % 4].toInt()).toByte() }
        return (first and 0x0f) to payload
    }

    override fun close() {
        http.stop(0)
        socketServer.close()
        sockets.forEach { it.close() }
    }
}

private val WAM_CONTROLLER_PAGE = """<!doctype html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>WAM controller</title></head>
<body>
<h3 id="name"></h3><pre id="args"></pre>
<input id="command" placeholder="appId/command"> <button onclick="command()">Call</button>
<button onclick="refresh()">Refresh token</button> <button onclick="close_()">Close</button>
<script>
var wam = JSON.parse(new URLSearchParams(location.search).get("wam_data"));
document.getElementById("name").textContent = wam.primitive.appId + " / " + wam.primitive.name;
document.getElementById("args").textContent = JSON.stringify(wam.wamArgs);
function post(event) { channelMobileWamController.postMessage(JSON.stringify(event)); }
function command() {
  var parts = document.getElementById("command").value.split("/");
  post({type: "command", attributes: {appId: parts[0], name: parts[1], params: {}}});
}
function close_() { post({type: "close", wamId: wam.agentArgs.requestId, attributes: {}}); }
function refresh() {
  fetch("../../../auth-tokens/refresh", {method: "PUT", headers: {"Content-Type": "application/json"},
      body: JSON.stringify({refreshToken: wam.primitive.refreshToken})})
    .then(function (r) { return r.json(); })
    .then(function (t) {
      wam.primitive.refreshToken = t.refresh_token;
      post({type: "onAuthTokenUpdated", attributes: {accessToken: t.access_token, expiresAt: t.expires_at,
          refreshToken: t.refresh_token, refreshTokenExpiresAt: t.refresh_token_expires_at}});
    });
}
</script>
</body></html>
"""
