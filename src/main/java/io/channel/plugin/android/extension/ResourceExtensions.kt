package io.channel.plugin.android.extension

import android.content.Context
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * The receiver is the key that ResUtils looks up.
 */
fun String.translate(context: Context): String =
    ResUtils.getString(context, this)

/**
 * Looks the key up for the given language.
 */
fun String.translate(context: Context, language: Language): String =
    ResUtils.getString(context, language, this)

/**
 * The key looked up in the given language, or in the current one when none is given.
 */
@JvmName("translateKey")
fun translate(key: String, context: Context, language: Language? = null): String =
    if (language == null) key.translate(context) else key.translate(context, language)
