package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.dordavel.channel.plugin.android.open.option.Language
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.isShownInDarkTheme

/**
 * The messenger's texts by key and language (the data file translations.json beside this class),
 * and themed resources.
 */
object ResUtils {
    private val translations: Map<String, Map<String, String>> by lazy {
        ResUtils::class.java.getResourceAsStream("translations.json")!!.reader(Charsets.UTF_8).use {
            Gson().fromJson(it, object : TypeToken<Map<String, Map<String, String>>>() {}.type)
        }
    }

    /** The key's text in the current language. */
    @JvmStatic
    fun getString(key: String): String = getString(SettingsStore.get().language.get(), key)

    @JvmStatic
    fun getString(context: Context, key: String): String = getString(key)

    @JvmStatic
    fun getString(context: Context, language: Language, key: String): String = getString(language, key)

    /** English stands in for a missing language, and the key itself for an unknown key. */
    private fun getString(language: Language, key: String): String =
        translations[key]?.let { it[language.toString()] ?: it[Language.ENGLISH.toString()] } ?: key

    /** The name shown for someone unknown. */
    @JvmStatic
    fun getUnknown(context: Context): CharSequence = getString(context, "ch.unknown")

    @JvmStatic
    fun getDimen(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)

    /** The colour in the messenger's appearance (dark or light), whatever the device's is. */
    @JvmStatic
    fun getThemedColor(context: Context, @ColorRes id: Int): Int {
        val configuration = Configuration(context.resources.configuration)
        val night = if (isShownInDarkTheme(context)) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or night
        return context.createConfigurationContext(configuration).getColor(id)
    }
}
