/*
 * Applies the appearance given on the command line, opens the unsupported-version screen and
 * prints a themed background color. It then builds a CSAT group whose emoji images are served from
 * a temporary folder, taps one option and prints the cached choice. Finally it presses refresh and
 * prints the started intent and whether the activity is finishing.
 */
package example

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.view.base.ChFrameLayout
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ImageServer
import java.io.File
import java.nio.file.Files

/**
 * -Dappearance=light|dark, -Doptions=2|3|5 (the CSAT options), -Dtap=index: shows the unsupported-version
 * screen, a themed background and a CSAT group over the image stand-in, taps one emoji and prints what it sees.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseUiExample {
    @Test fun run() {
        // Appearance.valueOf needs the exact constant name, so "dark" becomes "DARK". Any other
        // word throws.
        AppearanceStore.get().appearance.set(Appearance.valueOf(System.getProperty("appearance", "light").uppercase()))
        val activity = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
        // The view is built from an attribute set, so the color resource is resolved through the
        // current theme.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@color/ch_bg_white_normal").build()
        // The format prints the color as eight hex digits, alpha first.
        println("background ch_bg_white_normal: #%08X".format((ChFrameLayout(activity, attrs).background as ColorDrawable).color))
        val folder = Files.createTempDirectory("emoji").toFile()
        // For example, options=3 gives option0, option1 and option2.
        val options = List(System.getProperty("options", "3").toInt()) { "option$it" }
        // Type.get gives null for option counts it has no type for; the example then prints that
        // and stops.
        val type = CsatSelectFormGroup.Type.get(FormInput("userChat.profile.csat", options)) ?: return println("no CSAT type for ${options.size} options")
        type.optionEmojis.forEach { name ->
            val png = File(folder, "asset/emoji/images/44/$name.png").apply { parentFile.mkdirs() }
            png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ImageServer(folder).use { images ->
            System.setProperty("emoji.image.host", images.url())
            val group = CsatSelectFormGroup(activity, "How was it?", true, type, options, 0)
            (activity.binding.root as ViewGroup).addView(group)
            val deadline = System.currentTimeMillis() + 10_000
            // Loads complete through main-looper tasks, so the looper is idled until one request
            // per option arrives, or for up to 10 s.
            while (images.requests.size < options.size && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            println("$type emoji images requested: ${images.requests.sorted()}")
            // The tap target is the row found as the first child of the group's second child.
            val row = (group.getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup
            row.getChildAt(System.getProperty("tap", "0").toInt()).performClick()
            println("tapped; cached option: ${group.data}")
        }
        // The refresh button lives in the activity's error view; pressing it should start an
        // activity, which the next line reads.
        activity.binding.chFullScreenErrorView.errorView.refreshButton.performClick()
        println("refresh opened ${shadowOf(activity).nextStartedActivity.data}; finishing: ${activity.isFinishing}")
    }
}
