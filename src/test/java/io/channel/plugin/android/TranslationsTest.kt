/*
 * Resolves translation keys through translate, its String extension, TextSpec.Translate and
 * FileTextFormatUtils, using the language held by SettingsStore unless a language is passed. The
 * second test covers the fallbacks: an unknown key comes back unchanged, and the file summary
 * picks its key from the file types and count.
 */
package io.channel.plugin.android

import android.content.Context
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.model.text.TextSpec
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.FileTextFormatUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranslationsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Both the name's extension and the file type come from type.
     */
    private fun file(type: String) = File("f", "a.$type", null, type, 1)

    @Test
    fun keysResolveInTheCurrentLanguageWithTheirArguments() {
        SettingsStore.get().language.set(Language.KOREAN)
        assertEquals("채팅 나가기", translate("ch.chat.menu.leave_chat", context))
        // The translated text keeps a format placeholder, which format(3) fills.
        assertEquals("안 읽은 메시지 3개", translate("ch.unread.count", context).format(3))
        assertEquals("Leave chat", translate("ch.chat.menu.leave_chat", context, Language.ENGLISH))
        assertEquals("チャットから退出", "ch.chat.menu.leave_chat".translate(context, Language.JAPANESE))
        assertEquals("이미지 2개", FileTextFormatUtils.formatPlainTextMessage(context, listOf(file("image"), file("image"))))
        assertEquals("홈", TextSpec.Translate("ch.tab_title.lounge").getText(context))
    }

    @Test
    fun anUnknownKeyGivesTheKeyAndTheFileTextPicksItsKey() {
        SettingsStore.get().language.set(Language.ENGLISH)
        assertEquals("English", translate("English", context))
        assertEquals("Video", FileTextFormatUtils.formatPlainTextMessage(context, listOf(file("video"))))
        // Mixed types fall back to the general file count.
        assertEquals("2 files", FileTextFormatUtils.formatPlainTextMessage(context, listOf(file("image"), file("video"))))
        // An empty list still gives a count text, with zero as the count.
        assertEquals("0 videos", FileTextFormatUtils.formatPlainTextMessage(context, emptyList()))
        // The lambda transforms the text after the key is resolved.
        assertEquals("HOME", TextSpec.Translate("ch.tab_title.lounge") { it.uppercase() }.getText(context))
    }
}
