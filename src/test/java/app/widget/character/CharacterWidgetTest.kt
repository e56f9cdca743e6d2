/*
 * Places widgets through CharacterWidgetExample helpers, writes JSON state with name, message and
 * imageUrl to all of them, and polls what a widget shows until it settles. Before each test a
 * local image server starts on a fresh folder holding a 60 by 40 mina.png, and it closes after the
 * test. write builds its imageUrl from that server, so it only works while the server runs.
 */
package app.widget.character

import android.content.Intent
import example.CharacterWidgetExample.Companion.WIDGET_PACKAGE
import example.CharacterWidgetExample.Companion.await
import example.CharacterWidgetExample.Companion.context
import example.CharacterWidgetExample.Companion.imageFolder
import example.CharacterWidgetExample.Companion.placeWidget
import example.CharacterWidgetExample.Companion.runSuspend
import example.CharacterWidgetExample.Companion.shows
import example.CharacterWidgetExample.Companion.tap
import example.CharacterWidgetExample.Shows
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ImageServer

/** The widget as the launcher hosts it, fed through CharacterWidgetDataSource. */
@RunWith(RobolectricTestRunner::class)
class CharacterWidgetTest {
    private lateinit var images: ImageServer
    /**
     * Texts the card shows when the message is empty.
     */
    private val playTexts = listOf("AI 작품", "바로 플레이하기")
    /**
     * Texts the card shows when there is a message.
     */
    private val messageTexts = listOf("Mina에게", "메시지 보내기")

    @Before
    fun startImages() {
        images = ImageServer(imageFolder("mina.png", 60, 40))
    }

    @After
    fun stopImages() = images.close()

    /**
     * runSuspend runs the suspending update. image names a file on the image server; a name the
     * server lacks makes the load fail.
     */
    private fun write(message: String, image: String = "mina.png") = runSuspend {
        val state = JSONObject().put("name", "Mina").put("message", message).put("imageUrl", images.url() + "/" + image)
        CharacterWidgetDataSource(context).updateAllWith(WIDGET_PACKAGE, state.toString())
    }

    /**
     * Waits until the widget shows some text and done accepts it; states with no texts are
     * skipped.
     */
    private fun awaitShows(id: Int, done: (Shows) -> Boolean) = await { shows(id).takeIf { it.texts.isNotEmpty() && done(it) } }

    @Test
    fun showsLoadingFormThenCardWithImageAndTextsOfEachCase() {
        val id = placeWidget()
        // Before any write, the widget shows the play texts, no image and the loading flag set.
        assertEquals(Shows(playTexts, null, true), awaitShows(id) { true })
        write("")
        // An empty message keeps the play texts but loads the 60x40 image and clears loading.
        assertEquals(Shows(playTexts, "60x40", false), awaitShows(id) { it.image != null })
        write("hi")
        // A message switches the card to the message texts.
        assertEquals(Shows(messageTexts, "60x40", false), awaitShows(id) { it.texts == messageTexts })
    }

    @Test
    fun tapOpensDeepLinkOfCharacterOrMessagePath() {
        val id = placeWidget()
        awaitShows(id) { true }
        val intent = tap(id)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(context.packageName, intent.`package`)
        assertEquals("salut://character", intent.dataString)
        write("hi")
        awaitShows(id) { it.texts == messageTexts }
        assertEquals("salut://character/hi", tap(id).dataString)
    }

    @Test
    fun updateAllWithWritesEveryPlacedWidgetAndUpdateAllClearsThem() {
        val ids = listOf(placeWidget(), placeWidget())
        ids.forEach { awaitShows(it) { true } }
        write("hi")
        // One updateAllWith call reaches both placed widgets.
        ids.forEach { assertEquals(Shows(messageTexts, "60x40", false), awaitShows(it) { s -> s.image != null }) }
        // updateAll without state sends both widgets back to the loading form.
        runSuspend { CharacterWidgetDataSource(context).updateAll(WIDGET_PACKAGE) }
        ids.forEach { assertEquals(Shows(playTexts, null, true), awaitShows(it) { s -> s.loading }) }
    }

    @Test
    fun imageThatCannotLoadLeavesCardWithoutIt() {
        val id = placeWidget()
        awaitShows(id) { true }
        // missing.png is not on the server, so its load fails.
        write("hi", image = "missing.png")
        awaitShows(id) { it.texts == messageTexts }
        // The failed load has had time to come back: the card stays, with no image and no error layout.
        val end = System.currentTimeMillis() + 2_000
        // Polls until the clock passes end, keeping await's loop running for two seconds.
        await { System.currentTimeMillis().takeIf { it > end } }
        assertEquals(Shows(messageTexts, null, true), shows(id))
    }
}
