package io.channel.plugin.android.network

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import com.dordavel.channel.plugin.android.model.repo.BootRepo
import com.dordavel.channel.plugin.android.model.repo.ManagersRepo
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.request_body.CallCommandRequestBody
import io.channel.plugin.android.model.request_body.CreateAuthTokenRequestBody
import io.channel.plugin.android.model.request_body.RefreshAuthTokenRequestBody
import io.channel.plugin.android.model.response.AlfThreadMessagesResponse
import io.channel.plugin.android.network.interceptor.LanguageInterceptor
import io.channel.plugin.android.network.interceptor.RetrofitInterceptor
import io.channel.plugin.android.network.interceptor.ServerTimeInterceptor
import io.channel.plugin.android.network.interceptor.UserAgentInterceptor
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The messenger's service APIs. The service's address is the setting (system property)
 * `messenger.endpoint`: the front API is under "/front/", the app store under the path
 * R.string.app_store_api_endpoint. One OkHttpClient with the four interceptors carries every call
 * (and the socket); a response that is a BaseRepo fills the stores through update() when it arrives.
 */
object ApiService {
    private class Apis(val endpoint: String, val client: OkHttpClient, retrofit: (String) -> Retrofit) {
        val front: FrontApi = retrofit("$endpoint/front/").create(FrontApi::class.java)
        val rxFront: RxFrontApi = retrofit("$endpoint/front/").create(RxFrontApi::class.java)
        val appStore: AppStoreApi = retrofit(
            endpoint + ChannelIO.getAppContext()!!.getString(R.string.app_store_api_endpoint) + "/"
        ).create(AppStoreApi::class.java)
    }

    private var apis: Apis? = null

    /** The service's address, the setting messenger.endpoint. */
    internal val endpoint: String
        get() = System.getProperty("messenger.endpoint") ?: error("The setting messenger.endpoint is not set")

    val frontApi: FrontApi
        get() = apis().front

    internal val appStoreApi: AppStoreApi
        get() = apis().appStore

    internal val rxFrontApi: RxFrontApi
        get() = apis().rxFront

    internal val client: OkHttpClient
        get() = apis().client

    /** Built again when the setting changes. */
    @Synchronized
    private fun apis(): Apis {
        val endpoint = endpoint
        apis?.takeIf { it.endpoint == endpoint }?.let { return it }
        val client = OkHttpClient.Builder()
            .addInterceptor(LanguageInterceptor())
            .addInterceptor(RetrofitInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .addInterceptor(UserAgentInterceptor())
            .build()
        val converters = RepoUpdatingConverterFactory(GsonConverterFactory.create(ParseUtils.getCustomGson()))
        return Apis(endpoint, client) { baseUrl ->
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(converters)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
        }.also { apis = it }
    }

    /** Gson's converters; a decoded BaseRepo runs update() before the caller gets it. */
    private class RepoUpdatingConverterFactory(private val gson: Converter.Factory) : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            val converter = gson.responseBodyConverter(type, annotations, retrofit) ?: return null
            return Converter<ResponseBody, Any?> { body -> converter.convert(body).also { (it as? BaseRepo)?.update() } }
        }

        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? = gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}

interface FrontApi {
    /** The messages of an AI-agent thread: those whose root is [messageId] in the chat [chatId]. */
    @GET("user-chats/{chatId}/messages/{messageId}/alf-thread")
    suspend fun getAlfThreadMessages(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
    ): AlfThreadMessagesResponse
}

internal interface RxFrontApi {
    @POST("boot")
    fun boot(@Body body: BootRepo.Request): Observable<BootRepo>

    /** A page of the user's chats; [since] is the cursor that the previous page gave as next. */
    @GET("user-chats")
    fun getUserChats(
        @Query("sortOrder") sortOrder: String,
        @Query("since") since: String?,
        @Query("limit") limit: Int,
    ): Observable<UserChatsRepo>

    @DELETE("user-chats/{chatId}")
    fun leaveUserChat(@Path("chatId") chatId: String): Observable<Unit>

    @PUT("user-chats/read-all")
    fun readAll(): Observable<Unit>

    @GET("managers")
    fun getManagers(@Query("id") ids: List<String>): Observable<ManagersRepo>

    @GET("lounge")
    fun getLounge(): Observable<com.dordavel.channel.plugin.android.model.repo.LoungeRepo>

    /** The media that the lounge shows for the channel [channelId] (its Instagram account with the latest images). */
    @GET("channels/{channelId}/media")
    fun getLoungeMedia(@Path("channelId") channelId: String): Observable<com.dordavel.channel.plugin.android.model.repo.LoungeMediaRepo>

    @GET("users/me")
    fun getMe(): Observable<com.dordavel.channel.plugin.android.model.rest.User>

    @PATCH("users/me")
    fun updateUser(@Body fields: Map<String, @JvmSuppressWildcards Any>): Observable<com.dordavel.channel.plugin.android.model.rest.User>

    /** A click on the link of the marketing message ([type], [id]) shown in the chat [chatId]. */
    @POST("user-chats/{chatId}/marketings/{type}/{id}/click")
    fun clickMarketing(
        @Path("chatId") chatId: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Query("url") url: String?,
    ): Observable<Unit>

    /** The marketing message ([type], [id]) was shown in the chat [chatId]. */
    @POST("user-chats/{chatId}/marketings/{type}/{id}/view")
    fun viewMarketing(
        @Path("chatId") chatId: String,
        @Path("type") type: String,
        @Path("id") id: String,
    ): Observable<Unit>

    // The chat screen: a chat's messages, a new chat, and what the user sends in it.
    @GET("user-chats/{chatId}/messages")
    fun getMessages(@Path("chatId") chatId: String): Observable<com.dordavel.channel.plugin.android.model.repo.MessagesRepo>

    /** A new chat; with [workflowId], one that starts that workflow. */
    @POST("user-chats")
    fun createUserChat(@Query("workflowId") workflowId: String?): Observable<com.dordavel.channel.plugin.android.model.repo.UserChatRepo>

    /** [body]: requestId and plainText, with buttonId when a workflow button was picked. */
    @POST("user-chats/{chatId}/messages")
    fun sendMessage(
        @Path("chatId") chatId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Observable<com.dordavel.channel.plugin.android.model.repo.MessageRepo>

    /** [body]: requestId, name and the file's bytes in base64 (data). */
    @POST("user-chats/{chatId}/files")
    fun sendFile(
        @Path("chatId") chatId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Observable<com.dordavel.channel.plugin.android.model.repo.MessageRepo>

    /** The channel's apps and their commands. */
    @GET("apps")
    fun getApps(): Observable<io.channel.plugin.android.model.response.AppsResponse>

    /** Stops the AI agent's answer in the chat [chatId]. */
    @POST("user-chats/{chatId}/alf/cancel")
    fun cancelAlf(@Path("chatId") chatId: String): Observable<Unit>
}

internal interface AppStoreApi {
    @POST("plugins/{pluginId}/apps/{appId}/auth-tokens")
    suspend fun createAuthToken(
        @Path("pluginId") pluginId: String,
        @Path("appId") appId: String,
        @Body body: CreateAuthTokenRequestBody,
    ): AuthToken

    @PUT("auth-tokens/refresh")
    suspend fun refreshAuthToken(@Body body: RefreshAuthTokenRequestBody): AuthToken

    @PUT("plugins/{pluginId}/apps/{appId}/commands/{name}")
    suspend fun awaitCallCommand(
        @Path("pluginId") pluginId: String,
        @Path("appId") appId: String,
        @Path("name") name: String,
        @Body body: CallCommandRequestBody,
    ): Action

    @GET("plugins/{pluginId}/medium-links/{mediumId}")
    suspend fun callMediumLink(
        @Path("pluginId") pluginId: String,
        @Path("mediumId") mediumId: String,
    ): Action.Web

    @PUT("plugins/{pluginId}/app-widgets/{appWidgetId}/trigger")
    suspend fun awaitTriggerAppWidget(
        @Path("pluginId") pluginId: String,
        @Path("appWidgetId") appWidgetId: String,
    ): Action
}
