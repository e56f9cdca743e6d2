/*
 * Adds a string to a JSONObject only when it is neither null nor empty.
 */
package app.media

import org.json.JSONObject

fun JSONObject.putIfNotEmpty(key: String, value: String?) {
    if (!value.isNullOrEmpty()) this.put(key, value)
}
