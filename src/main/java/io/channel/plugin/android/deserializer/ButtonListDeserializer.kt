/*
 * Turns a JSON array into a list of Button, reading each element with a private Gson that knows
 * the Action subtypes, so nested actions resolve by their "type" field.
 */
package io.channel.plugin.android.deserializer

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import io.channel.plugin.android.model.api.Button
import java.lang.reflect.Type

class ButtonListDeserializer :
    JsonDeserializer<List<Button>> {
    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(
            AppCommandRuntimeTypeAdapterFactory.createActionAdapterFactory()
        ).create()

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<Button> {
        val result = mutableListOf<Button>()
        // The input must be an array and each element an object, or the as-casts throw
        // IllegalStateException.
        json.asJsonArray.forEach {
            result.add(gson.fromJson(it.asJsonObject, Button::class.java))
        }
        return result
    }
}
