package example

import android.graphics.Bitmap
import android.graphics.Canvas
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.await
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.image
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.message
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.open
import io.channel.plugin.android.activity.photo_album.PhotoAlbumTest.Companion.pngs
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.ManagerStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ImageServer

/**
 * -Dimages=2,3 (image count of each message), -Dtap=img3 (the tapped image; images are img1, img2, ...),
 * -Dsender=Mina, -Dout=target/photo-album.png: opens the album as a chat's image tap does, over PNGs from the
 * image stand-in, prints what it shows and draws it to the PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhotoAlbumExample {
    @Test fun run() {
        val counts = System.getProperty("images", "2,3").split(",").map { it.trim().toInt() }
        val names = List(counts.sum()) { "img${it + 1}" }
        ManagerStore.get().managers.upsert(Manager("manager-1", System.getProperty("sender", "Mina"), null))
        ImageServer(pngs(*names.map { "$it.png" }.toTypedArray())).use { images ->
            var next = 0
            val messages = counts.mapIndexed { i, n ->
                message("msg${i + 1}", 1_700_000_000_000 + i * 60_000, *Array(n) { image(names[next++], images.url()) })
            }
            val album = open(messages, System.getProperty("tap", "img3"))
            if (album.isFinishing) return println("the album closed: no images")
            with(album.binding) {
                val pager = chViewPagerPhotoAlbum
                val shown = { v: android.view.View -> (v as? android.view.ViewGroup)?.getChildAt(0) as? android.widget.ImageView }
                await { pager.takeIf { (0 until it.childCount).all { i -> shown(pager.getChildAt(i))?.drawable != null } } }
                await { chRecyclerPhotoAlbumThumbnails.takeIf { r -> r.childCount == r.adapter!!.itemCount && (0 until r.childCount).all { shown(r.getChildAt(it))?.drawable != null } } }
                println("image ${pager.currentItem + 1} of ${pager.adapter!!.count}, sent by ${chTextPhotoAlbumName.text} at ${chTextPhotoAlbumTime.text}")
                println("thumbnails of this message: ${chRecyclerPhotoAlbumThumbnails.adapter!!.itemCount}" +
                    if (chLayoutPhotoAlbumThumbnailContainer.isShown) "" else " (strip hidden: one image)")
                println("images fetched from the stand-in: ${images.requests.distinct().sorted()}")
                val out = File(System.getProperty("out", "target/photo-album.png")).absoluteFile
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("drawn to $out (${bitmap.width}x${bitmap.height})")
            }
        }
    }
}
