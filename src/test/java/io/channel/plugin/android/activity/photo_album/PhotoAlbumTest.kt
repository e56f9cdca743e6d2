/*
 * Drives PhotoAlbumActivity the way the chat screen opens it. Messages go into PhotoAlbumStorage,
 * the returned id and the tapped file id go into the intent, and Robolectric builds the album from
 * the intent a plain activity started. Images come from a local ImageServer over generated PNGs,
 * and the download test also boots the SDK against a MessengerServer. Only image files become
 * pages. The thumbnail row shows the images of the current page's message: the selected one with
 * border width 1 and full alpha, the others with no border and alpha 0.4.
 */
package io.channel.plugin.android.activity.photo_album

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity
import com.dordavel.channel.plugin.android.model.rest.File as ChFile
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoView
import io.channel.plugin.android.activity.photo_album.storage.PhotoAlbumStorage
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.view.layout.ChBorderView
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ImageServer
import server.MessengerServer

/** The album as the chat screen opens it, over images from the image stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoAlbumTest {
    companion object {
        /**
         * Loopback port 1, for albums whose images are never fetched.
         */
        private const val NO_HOST = "http://127.0.0.1:1"

        /** Writes a PNG per name into a new folder. */
        fun pngs(vararg names: String): File = Files.createTempDirectory("album").toFile().also { dir ->
            names.forEachIndexed { i, name -> File(dir, name).outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.HSVToColor(floatArrayOf(i * 67f % 360, .6f, .9f))) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }

        /**
         * Every message belongs to chat-1 and comes from manager-1; the tests vary only the id,
         * the time, the files and an optional marketing entry.
         */
        fun message(id: String, at: Long, vararg files: ChFile, marketing: Marketing? = null) =
            Message(id, "chat-1", "manager", "manager-1", at, null, null, null, files.toList(), marketing, null, false, false, null, null)

        /**
         * The URL is host/id.png. The type defaults to image; any other type makes a file the
         * album does not show.
         */
        fun image(id: String, host: String, type: String = "image") = ChFile(id, "$id.png", "$host/$id.png", type, 10)

        /** Saves the messages and starts the album at [fileId] the way the chat screen does. */
        internal fun open(messages: List<Message>, fileId: String): PhotoAlbumActivity {
            val chat = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The extras carry the storage id that save returned and the file to open at.
            IntentUtils.setNextActivity(chat, PhotoAlbumActivity::class.java)
                .putExtra("storageId", PhotoAlbumStorage.save(messages)).putExtra("attachementId", fileId).startActivity()
            // The album is built from the intent Robolectric captured from the plain activity.
            return Robolectric.buildActivity(PhotoAlbumActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        }

        /**
         * Advances the main looper's clock by ms and runs whatever falls due; the default of 0
         * runs only tasks already due.
         */
        fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

        fun <T : Any> await(value: () -> T?): T {
            val end = System.currentTimeMillis() + 10_000
            // Each round advances the looper 10 ms and sleeps 5 ms, returning the first non-null
            // value found within 10 seconds.
            while (System.currentTimeMillis() < end) { idle(10); value()?.let { return it }; Thread.sleep(5) }
            throw AssertionError("timed out")
        }
    }

    /**
     * Set by the download test to the PNG folder, so the saved file can be compared with its
     * source.
     */
    private lateinit var folder: File

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        // The 600 ms pass lets the view's delayed tap handling run before the test checks the
        // overlay.
        idle(600)
    }

    private fun PhotoAlbumActivity.thumbnails(): List<Pair<Float, Float>> = (0 until binding.chRecyclerPhotoAlbumThumbnails.childCount).map {
        val row = binding.chRecyclerPhotoAlbumThumbnails.getChildAt(it)
        // Each row yields its selection border width and its image alpha.
        row.findViewById<ChBorderView>(R.id.ch_border_photo_album_thumbnail_selected)!!.borderWidth to row.findViewById<View>(R.id.ch_image_photo_album_thumbnail)!!.alpha
    }

    /**
     * Takes the photo view from the pager's first child; the test that uses it first sets the
     * current item to 0.
     */
    private fun photo(album: PhotoAlbumActivity): PhotoView =
        album.binding.chViewPagerPhotoAlbum.getChildAt(0).findViewById<PhotoView>(R.id.ch_image_photo_album_photo_view)!!

    @Test
    fun opensAtTheTappedImageWithItsMessagesThumbnailsAndSender(): Unit = ImageServer(pngs("a.png", "b.png", "c.png")).use { images ->
        ManagerStore.get().managers.upsert(Manager("manager-1", "Mina", null))
        // The doc file is not an image, so the pager has three pages, a, b and c, and opening at c
        // gives index 2.
        val album = open(listOf(message("m1", 1_000, image("a", images.url()), image("doc", images.url(), "file")),
            message("m2", 2_000, image("b", images.url()), image("c", images.url()))), "c")
        idle()
        with(album.binding) {
            assertEquals(3 to 2, chViewPagerPhotoAlbum.adapter!!.count to chViewPagerPhotoAlbum.currentItem)
            assertEquals("Mina", chTextPhotoAlbumName.text.toString())
            assertEquals(com.dordavel.channel.plugin.android.util.TimeUtils.formatDatetime(2_000), chTextPhotoAlbumTime.text)
            // The thumbnail row shows because m2 has two images; Learn more is gone because the
            // message has no marketing entry.
            assertEquals(View.VISIBLE to View.GONE, chLayoutPhotoAlbumThumbnailContainer.visibility to chButtonPhotoAlbumLearnMore.visibility)
        }
        // Rows for b and c, with c selected.
        assertEquals(listOf(0f to 0.4f, 1f to 1f), album.thumbnails())
        // Waits until the server was asked for c.png; let {} drops the value so the block ends in
        // Unit.
        await { images.requests.takeIf { "/c.png" in it } }.let {}
    }

    @Test
    fun swipesAndThumbnailTapsMoveAndAPhotoTapTogglesTheOverlay(): Unit = ImageServer(pngs("a.png", "b.png", "c.png")).use { images ->
        val album = open(listOf(message("m1", 1_000, image("a", images.url())),
            message("m2", 2_000, image("b", images.url()), image("c", images.url()))), "a")
        val pager = album.binding.chViewPagerPhotoAlbum
        idle()
        // m1 holds a single image, so its page hides the thumbnail row.
        assertEquals(View.INVISIBLE, album.binding.chLayoutPhotoAlbumThumbnailContainer.visibility)
        pager.currentItem = 1
        idle()
        assertEquals(View.VISIBLE, album.binding.chLayoutPhotoAlbumThumbnailContainer.visibility)
        assertEquals(listOf(1f to 1f, 0f to 0.4f), album.thumbnails())
        // Clicking the second row selects c and moves the pager to index 2.
        album.binding.chRecyclerPhotoAlbumThumbnails.getChildAt(1).performClick()
        idle()
        assertEquals(2 to listOf(0f to 0.4f, 1f to 1f), pager.currentItem to album.thumbnails())

        pager.currentItem = 0
        // Waits until page 0 has its image and a display rect to aim the tap at.
        val photo = await { photo(album).takeIf { it.drawable != null && it.displayRect != null } }
        val overlay = album.binding.chLayoutPhotoAlbumImage
        // A tap on the centre of the photo hides the overlay.
        tap(photo, photo.displayRect.centerX(), photo.displayRect.centerY())
        assertEquals(View.GONE, overlay.visibility)
        tap(photo, 1f, 1f) // beside the letterboxed photo
        assertEquals(View.VISIBLE to 1f, overlay.visibility to overlay.alpha)
    }

    @Test
    fun downloadsSavesLearnMoreOpensAndReportsAndCloseFinishes(): Unit = ImageServer(pngs("a.png").also { folder = it }).use { images ->
        MessengerServer(File("stubs/server/messenger-seed.json")).use { server ->
            System.setProperty("messenger.endpoint", server.url())
            System.setProperty("messenger.socket", server.socketUrl())
            // Both messenger properties point at the local server before the SDK is initialized
            // and booted.
            ChannelIO.initialize(RuntimeEnvironment.getApplication())
            var booted = false
            ChannelIO.boot("plugin-key-1", "member-1") { booted = true }
            // Boot reports through its callback; await polls the looper until that callback has
            // run.
            await { booted.takeIf { it } }
            // The marketing entry makes Learn more available and supplies the URL and ids that the
            // click reports.
            val album = open(listOf(message("m1", 1_000, image("a", images.url()), marketing = Marketing("campaign", "7", "https://example.com/sale"))), "a")

            album.binding.chButtonPhotoAlbumDownload.performClick()
            val download = shadowOf(album).nextStartedActivity
            // The captured download intent is built into a DownloadActivity; the await below waits
            // until that activity finishes, then reads the file under Pictures.
            val downloader = Robolectric.buildActivity(DownloadActivity::class.java, download).setup().get()
            val saved = await { File(downloader.getExternalFilesDir("Pictures"), "a.png").takeIf { downloader.isFinishing } }
            // The saved file must equal, byte for byte, the PNG the server served.
            assertTrue(File(folder, "a.png").readBytes().contentEquals(saved.readBytes()))

            album.binding.chButtonPhotoAlbumLearnMore.performClick()
            assertEquals("https://example.com/sale", shadowOf(album).nextStartedActivity.dataString)
            val click = await { server.marketingClicks.firstOrNull() }
            // The server records the click with the message's chat id and the campaign's type, id
            // and url.
            assertEquals("chat-1 campaign 7 https://example.com/sale", listOf("chatId", "type", "id", "url").joinToString(" ") { click.get(it).asString })

            album.binding.chButtonPhotoAlbumClose.performClick()
            assertTrue(album.isFinishing)
        }
    }

    @Test
    fun storageKeepsOnlyTheLatestAlbumOfImagesAndTheAlbumNeedsOne() {
        // Saving a second album makes the first id return null, because storage holds only the
        // latest one.
        val first = PhotoAlbumStorage.save(listOf(message("m1", 1, image("a", NO_HOST))))
        val second = PhotoAlbumStorage.save(listOf(message("m0", 1, image("d", NO_HOST, "file")), message("m1", 1, image("a", NO_HOST), image("b", NO_HOST)), message("m2", 2, image("c", NO_HOST))))
        assertNull(PhotoAlbumStorage.getData(first))
        val data = PhotoAlbumStorage.getData(second)!!
        // m0 has no image, so it forms no item.
        assertEquals(listOf("m1", "m2"), data.items.map { it.messageId })
        // File indexes count images across items, a as 0, b as 1 and c as 2. Index 2 is m2's first
        // image, index 1 is m1's second, and index 3, past the end, gives no item and 0.
        assertEquals(listOf("m2" to 0, "m1" to 1, null to 0), listOf(2, 1, 3).map { data.getItemByFileIndex(it)?.messageId to data.getIndexInItem(it) })
        // An unknown file opens the album at its first image; an album without images, or a stale id, closes.
        assertEquals(0, open(listOf(message("m1", 1, image("a", NO_HOST))), "x").binding.chViewPagerPhotoAlbum.currentItem)
        assertTrue(open(listOf(message("m0", 1, image("d", NO_HOST, "file"))), "d").isFinishing)
    }
}
