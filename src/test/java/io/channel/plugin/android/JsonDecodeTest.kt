/*
 * Decodes and encodes server JSON with the SDK's custom Gson and ParseUtils.parseJson. The tests
 * check that each "type" field selects the matching sealed subclass, that enum labels map both
 * ways, and that unknown or broken input turns into null rather than an exception. The last test
 * also runs an auth token through its store entity and back.
 */
package io.channel.plugin.android

import com.dordavel.channel.plugin.android.util.ParseUtils
import com.google.gson.reflect.TypeToken
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.api.Button
import io.channel.plugin.android.model.api.UserChatState
import io.channel.plugin.android.model.enumerate.MessageMeetState
import io.channel.plugin.android.model.event.Trigger
import io.channel.plugin.android.model.web_view.WamEvent
import io.channel.plugin.android.store.model.AuthTokenEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonDecodeTest {
    private val gson = ParseUtils.getCustomGson()

    /**
     * Both fields are nullable, so a missing or unlisted label can decode to null instead of
     * failing.
     */
    private data class Holder(val state: UserChatState?, val meet: MessageMeetState?)

    @Test
    fun serverJsonDecodesToTheTreesModelTypes() {
        // The attributes shape differs per type: a url for web, an appId and a name for command.
        val buttons: List<Button> = gson.fromJson(
            """[{"title":"Open","action":{"type":"web","attributes":{"url":"https://a.test"}}},
                {"title":"Run","colorVariant":"green","action":{"type":"command","attributes":{"appId":"app1","name":"go"}}}]""",
            object : TypeToken<List<Button>>() {}.type
        )
        assertEquals(listOf("Open", "Run"), buttons.map { it.title })
        assertEquals("https://a.test", (buttons[0].action as Action.Web).attributes.url)
        assertEquals("go", (buttons[1].action as Action.Command).attributes.name)

        assertTrue(ParseUtils.parseJson("""{"type":"wam","attributes":{"appId":"a","name":"w"}}""", Action::class.java) is Action.Wam)
        assertTrue(ParseUtils.parseJson("""{"type":"wam"}""", Trigger::class.java) is Trigger.Wam)
        assertTrue(ParseUtils.parseJson("""{"type":"message"}""", Trigger::class.java) is Trigger.Message)
        assertTrue(ParseUtils.parseJson("""{"type":"manual"}""", Trigger::class.java) is Trigger.Manual)
        val close = ParseUtils.parseJson(
            """{"type":"close","wamId":"w1","attributes":{"wamEvent":{"attributes":{"appId":"a","name":"next"}}}}""",
            WamEvent::class.java
        ) as WamEvent.Close
        assertEquals("next", close.attributes.wamEvent?.attributes?.name)

        // Labels are camelCase, so transcribeFailed must reach the TranscribeFailed constant.
        val holder = gson.fromJson("""{"state":"snoozed","meet":"transcribeFailed"}""", Holder::class.java)
        assertEquals(Holder(UserChatState.Snoozed, MessageMeetState.TranscribeFailed), holder)
        // An unlisted state label falls back to Unknown, while the meet enum below gives null for
        // one.
        assertEquals(UserChatState.Unknown, gson.fromJson("""{"state":"archived"}""", Holder::class.java).state)
        assertNull(gson.fromJson("""{"meet":"paused"}""", Holder::class.java).meet) // no default marked
    }

    @Test
    fun enumsAndTriggersWriteTheirLabels() {
        // Writing goes back to the lowercase label, as a JSON string.
        assertEquals(""""opened"""", gson.toJson(UserChatState.Opened))
        // A Trigger with no fields writes only its type.
        assertEquals("""{"type":"wam"}""", gson.toJson(Trigger.Wam, Trigger::class.java))
    }

    @Test
    fun anUnknownOrMalformedPayloadGivesNull() {
        assertNull(ParseUtils.parseJson("""{"type":"sms"}""", Trigger::class.java))
        // Truncated JSON also gives null, not a parse exception.
        assertNull(ParseUtils.parseJson("""{"type":""", Action::class.java))
    }

    @Test
    fun anAuthTokenKeepsItsPluginAndMemberThroughTheStore() {
        val token = gson.fromJson(
            """{"access_token":"at","expires_at":10,"refresh_token":"rt","refresh_token_expires_at":20,
                "scope":["channel-5","user-9"]}""",
            AuthToken::class.java
        )
        // The id joins the numbers from the channel and user scopes with the app id: channel-5,
        // user-9 and app1 give 5-9-app1.
        val entity = AuthTokenEntity.of(token, "app1")
        assertEquals("5-9-app1", entity.id)
        // fromEntity must rebuild a token equal to the decoded one.
        assertEquals(token, AuthToken.fromEntity(entity))
    }
}
