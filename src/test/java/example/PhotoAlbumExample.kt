/*
 * Serves PNG images named img1, img2 and so on from a local ImageServer and posts them to chat-1,
 * one message per count in -Dimages. It then opens that chat, taps the image whose content
 * description matches -Dtap, and launches the album from the intent the tap started. After waiting
 * for the pager and the thumbnail strip to draw their images, it prints what the album shows and
 * which images were fetched, and renders the album's root view to a PNG. Both servers are closed
 * by the nested use blocks, the image server last.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import io.channel.plugin.android.activity.photo_album.PhotoAlbumActivity
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.await
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.pngs
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.presentation.MessengerHarness.Companion.json
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ImageServer

/**
 * -Dimages=2,3 (image count of each message), -Dtap=img3 (the tapped image; images are img1, img2, ...),
 * -Dsender=Mina (or Joon), -Dout=target/photo-album.png: sends the images to a chat on the service stand-in, taps one
 * in the chat screen as the lounge opens it, prints what the album shows and draws it to the PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhotoAlbumExample {
    @Test fun run() {
        val counts = System.getProperty("images", "2,3").split(",").map { it.trim().toInt() }
        // Names are numbered across all messages: with images 2,3 there are five, img1 to img5.
        val names = List(counts.sum()) { "img${it + 1}" }
        // getValue throws for any sender other than the two keys.
        val sender = mapOf("Mina" to "manager-1", "Joon" to "manager-2").getValue(System.getProperty("sender", "Mina"))
        ImageServer(pngs(*names.map { "$it.png" }.toTypedArray())).use { images -> LoungeTestSupport().use { t ->
            var next = 0
            for (n in counts) {
                val files = List(n) { names[next++].let { """{"id": "$it", "name": "$it.png", "url": "${images.url()}/$it.png", "type": "image", "size": 10}""" } }
                t.server.addMessage("chat-1", "manager", sender, "", json("""{"files": $files}"""))
            }
            val chat = t.openChat("chat-1")
            val tapped = System.getProperty("tap", "img3") + ".png"
            // The tapped image is found by a content description equal to its file name, for
            // example img3.png.
            t.idleUntil { LoungeTestSupport.find(chat.binding.chRecyclerViewChat, ImageView::class.java).any { it.contentDescription == tapped } }
            LoungeTestSupport.find(chat.binding.chRecyclerViewChat, ImageView::class.java).first { it.contentDescription == tapped }.performClick()
            val album = Robolectric.buildActivity(PhotoAlbumActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
            // If the album activity is already finishing after setup, this is reported and the
            // test returns without drawing.
            if (album.isFinishing) return println("the album closed: no images")
            with(album.binding) {
                val pager = chViewPagerPhotoAlbum
                val shown = { v: android.view.View -> (v as? android.view.ViewGroup)?.getChildAt(0) as? android.widget.ImageView }
                // takeIf gives null until every page attached to the pager has an ImageView as its
                // first child and that ImageView has a drawable.
                await { pager.takeIf { (0 until it.childCount).all { i -> shown(pager.getChildAt(i))?.drawable != null } } }
                // The thumbnail strip qualifies only when every item of its adapter is attached as
                // a child and each of those children shows a drawable.
                await { chRecyclerPhotoAlbumThumbnails.takeIf { r -> r.childCount == r.adapter!!.itemCount && (0 until r.childCount).all { shown(r.getChildAt(it))?.drawable != null } } }
                println("image ${pager.currentItem + 1} of ${pager.adapter!!.count}, sent by ${chTextPhotoAlbumName.text} at ${chTextPhotoAlbumTime.text}")
                println("thumbnails of this message: ${chRecyclerPhotoAlbumThumbnails.adapter!!.itemCount}" +
                    if (chLayoutPhotoAlbumThumbnailContainer.isShown) "" else " (strip hidden: one image)")
                // Repeated requests for the same image are collapsed, and the rest are sorted.
                println("images fetched from the stand-in: ${images.requests.distinct().sorted()}")
                val out = File(System.getProperty("out", "target/photo-album.png")).absoluteFile
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("drawn to $out (${bitmap.width}x${bitmap.height})")
            }
        } }
    }
}
