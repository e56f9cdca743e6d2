/*
 * Describes a text either as fixed content or as a translation key that is turned into a string
 * only when getText is called with a Context. Translation reads the current language from
 * SettingsStore on every call, so the result follows later language changes.
 */
package io.channel.plugin.android.model.text

import android.content.Context

import com.dordavel.channel.plugin.android.open.option.Language

import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.store.SettingsStore

internal sealed interface TextSpec {
    fun getText(context: Context): CharSequence?

    data class Plain(
        private val text: CharSequence?
    ) : TextSpec {
        override fun getText(context: Context) = text
    }

    /**
     * JvmOverloads lets Java callers leave out the mapper, which then returns the translation
     * unchanged.
     */
    data class Translate @JvmOverloads constructor(
        private val translationKey: String?,
        private val mapper: (String) -> CharSequence = { it }
    ) : TextSpec {

        override fun getText(context: Context): CharSequence? {
            // The language is resolved before the key is checked
            val language: Language? = runCatching { SettingsStore.get().language.get() }.getOrNull()
            return translate(
                key = translationKey ?: return null,
                context = context,
                language = language
            )
                ?.let(mapper)
        }
    }
}
