package example

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.widget.character.CharacterParser
import app.widget.character.CharacterWidgetDataSource
import app.widget.character.CharacterWidgetReceiver
import server.ImageServer
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The launcher's part: places a CharacterWidget, writes the state given on the command line through
 * CharacterWidgetDataSource and prints what the widget shows. An image URL that is a bare file name
 * is served by the ImageServer stand-in with a generated PNG. Run as the README says:
 * mvn -q test -Dtest=CharacterWidgetExample -Dstate='{"name":"Mina","message":"hi","imageUrl":"mina.png"}'
 */
@RunWith(RobolectricTestRunner::class)
class CharacterWidgetExample {
    @Test
    fun run() {
        val given = System.getProperty("state") ?: """{"name":"Mina","message":"","imageUrl":""}"""
        // An image URL that is a bare file name is served by the image server stand-in (a generated PNG).
        val image = CharacterParser.parse(given).imageUrl.takeIf { it.isNotEmpty() && !it.contains(':') }
        val server = image?.let { ImageServer(imageFolder(it, 120, 80)) }
        val state = if (server == null) given else JSONObject(given).put("imageUrl", server.url() + "/" + image).toString()
        server.use {
            val id = placeWidget()
            println("placed widget $id -> ${await { shows(id).takeIf { s -> s.texts.isNotEmpty() } }}")
            runSuspend { CharacterWidgetDataSource(context).updateAllWith(WIDGET_PACKAGE, state) }
            // Up to 5 s for the image to arrive, then what shows.
            val end = System.currentTimeMillis() + 5_000
            val shown = await { shows(id).takeIf { s -> s.image != null || System.currentTimeMillis() > end } }
            println("state $state -> $shown")
            println("tap -> ${tap(id).data}")
        }
    }

    /** What a placed widget shows: its visible texts, the size of its bitmap image and its spinner. */
    data class Shows(val texts: List<String>, val image: String?, val loading: Boolean)

    companion object {
        const val WIDGET_PACKAGE = "com.example.character.widget.character"
        private val noView = Shows(emptyList(), null, true)
        private var lastId = 0
        private var started: Any? = null

        val context get() = RuntimeEnvironment.getApplication()

        /** A folder holding a solid PNG of the given size under [name]. */
        fun imageFolder(name: String, width: Int, height: Int): File {
            val folder = Files.createTempDirectory("images").toFile()
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, 0x3366CC)
            ImageIO.write(image, "png", File(folder, name))
            return folder
        }

        /** Places the widget as a launcher does: binds a new id to the receiver and sends APPWIDGET_UPDATE. */
        fun placeWidget(): Int {
            if (started !== context) {
                // App start: a WorkManager for this app, which runs Glance's sessions. Each test is a new app
                // in one process, so it is set directly rather than through the one-time start-up initializer.
                val config = Configuration.Builder().setDefaultProcessName(context.packageName).build()
                WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor)))
                started = context
            }
            val manager = AppWidgetManager.getInstance(context)
            val provider = ComponentName(context, CharacterWidgetReceiver::class.java)
            // The system lists the receiver as a provider from its manifest entry and provider XML.
            val receiver = context.packageManager.getReceiverInfo(provider, PackageManager.GET_META_DATA)
            check(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0)
            shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider; providerInfo = receiver })
            shadowOf(manager).setAllowedToBindAppWidgets(true)
            val host = AppWidgetHost(context, 1)
            shadowOf(host).setAppWidgetIdToAllocate(++lastId)
            val id = host.allocateAppWidgetId()
            check(manager.bindAppWidgetIdIfAllowed(id, provider))
            context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            )
            return id
        }

        /** Runs [block] off the main thread while the main looper keeps running. */
        @OptIn(DelicateCoroutinesApi::class)
        fun <T> runSuspend(block: suspend () -> T): T {
            val job = GlobalScope.async(Dispatchers.IO) { block() }
            await { job.isCompleted.takeIf { it } }
            return job.getCompleted()
        }

        /** Runs the main looper, its clock kept in step, until [probe] gives a value (20 s at most). */
        fun <T : Any> await(probe: () -> T?): T {
            val end = System.currentTimeMillis() + 20_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                probe()?.let { return it }
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        fun shows(id: Int): Shows {
            val root = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id) ?: return noView
            val views = mutableListOf<View>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                views += v
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            val bitmap = views.filterIsInstance<ImageView>()
                .mapNotNull { (it.drawable as? BitmapDrawable)?.bitmap }.firstOrNull()
            return Shows(
                views.filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() },
                bitmap?.let { "${it.width}x${it.height}" },
                views.any { it is ProgressBar },
            )
        }

        /** Taps the widget's card and gives the activity intent that the tap started. */
        fun tap(id: Int): Intent {
            val root = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)
            val views = mutableListOf<View>()
            fun walk(v: View) {
                views += v
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            views.first { it.hasOnClickListeners() }.performClick()
            return await { shadowOf(context).nextStartedActivity }
        }
    }
}
