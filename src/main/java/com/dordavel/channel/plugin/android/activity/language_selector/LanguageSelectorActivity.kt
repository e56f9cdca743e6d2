/*
 * Lists every Language value, labelled by display name. A tap stores the chosen value in
 * SettingsStore and finishes the activity.
 */
package com.dordavel.channel.plugin.android.activity.language_selector

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.store.SettingsStore
import java.util.Locale

/** Lists the messenger's languages, each in its own tongue; a tap sets it and closes. */
class LanguageSelectorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val languages = Language.values()
        setContentView(ListView(this).apply {
            // Labels follow values() order, so a row's position indexes back into the same array.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, languages.map { displayName(it) })
            setOnItemClickListener { _, _, position, _ ->
                SettingsStore.get().language.set(languages[position])
                finish()
            }
        })
    }

    companion object {
        /**
         * The Locale is built from the value's toString and named in its own language: if toString
         * gives "ja", the label is 日本語.
         */
        fun displayName(language: Language): String = Locale(language.toString()).let { it.getDisplayLanguage(it) }
    }
}
