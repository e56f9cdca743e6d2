package app.widget.character

import org.json.JSONException
import org.json.JSONObject

/** What the widget shows: empty strings where the state names nothing. */
data class CharacterComponents(val name: String, val message: String, val imageUrl: String)

/** Parses the widget's state string, a JSON object with `name`, `message` and `imageUrl`. */
object CharacterParser {
    fun parse(state: String?): CharacterComponents {
        val json = try {
            JSONObject(state ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
        return CharacterComponents(
            name = json.optString("name"),
            message = json.optString("message"),
            imageUrl = json.optString("imageUrl"),
        )
    }
}
