/*
 * Writes or clears one string preference for each placed CharacterWidget and then redraws each
 * one. Both public methods return at once unless the given package name equals widgetPackage.
 * Otherwise they fetch the current Glance ids and, for each id, change the stored state before
 * calling update.
 */
package app.widget.character

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import androidx.glance.GlanceId

import androidx.glance.appwidget.GlanceAppWidgetManager

import androidx.glance.appwidget.state.updateAppWidgetState

import android.content.Context

class CharacterWidgetDataSource(private val context: Context) {

    private val widgetPackage: String = "com.example.character.widget.character"
    private val characterKey: Preferences.Key<String> = stringPreferencesKey("com.example.character.widget.character")

    private suspend fun queryWidgets(): List<GlanceId> =
        GlanceAppWidgetManager(context).getGlanceIds(CharacterWidget::class.java)

    suspend fun updateAll(packageName: String) {
        if (packageName != widgetPackage) return
        queryWidgets()
            .forEach {
                // The state change runs before update so that the redraw reads the key already
                // removed; with the order swapped, the widget would render the old value.
                updateAppWidgetState(context, it) { prefs ->
                    prefs.remove(characterKey)
                }
                CharacterWidget().update(context, it)
            }
    }

    suspend fun updateAllWith(packageName: String, value: String) {
        if (packageName != widgetPackage) return
        queryWidgets()
            .forEach {
                updateAppWidgetState(context, it) { prefs ->
                    prefs[characterKey] = value
                }
                CharacterWidget().update(context, it)
            }
    }
}
