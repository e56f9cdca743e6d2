/*
 * Opens the lounge for a member from a seed file, walks its three tabs in order, waits for each
 * tab to finish loading, and writes one PNG of the whole window per tab. The LoungeTestSupport
 * instance t drives every wait through idleUntil and is closed by use once the loop ends. On the
 * first tab it also waits until every image in the card view has a drawable.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.view.InstagramView
import io.channel.plugin.android.view.loadingbox.ChLoadingBox
import io.channel.plugin.android.view.loadingbox.model.LoadingState
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Boots the messenger against the service stand-in, shows the messenger, and writes a PNG of each
 * lounge tab: -Dseed=stubs/server/messenger-seed.json -DmemberId=member-1 -Dout=target/lounge
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class LoungeExample {
    @Test
    fun run() = LoungeTestSupport(File(System.getProperty("seed", "stubs/server/messenger-seed.json"))).use { t ->
        val lounge = t.open(System.getProperty("memberId", "member-1")).get()
        val out = File(System.getProperty("out", "target/lounge")).apply { mkdirs() }
        val pager = lounge.binding.chPagerScreen
        // Index i selects page i in the navigation tab and child i of the pager; the names only
        // name the output files, so index 1 writes chats.png.
        listOf("home", "chats", "settings").forEachIndexed { index, name ->
            lounge.binding.chNavigationTab.setPage(index)
            val tab = pager.getChildAt(index) as TabScreenView<*>
            // Waits until the tab reports initialized and none of its loading boxes is both in
            // LoadingState and shown, so the picture does not catch a loading indicator.
            t.idleUntil { tab.initialized && LoungeTestSupport.find(tab, ChLoadingBox::class.java).none { it.state == LoadingState && it.isShown } }
            if (index == 0) {
                // single throws unless the first tab holds exactly one such card.
                val card = LoungeTestSupport.find(tab, InstagramView::class.java).single()
                val images = LoungeTestSupport.find(card, ImageView::class.java)
                t.idleUntil { images.all { it.drawable != null } }
                println("Instagram card: ${if (card.isShown) "shown" else "not shown"}, ${images.size} images")
            }
            val root: View = lounge.window.decorView
            // Draws the decor view rather than just the tab, so everything in the window ends up
            // in the PNG.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(out, "$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("$name tab: ${file.path} (${bitmap.width}x${bitmap.height})")
        }
    }
}
