package com.dordavel.channel.plugin.android.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import io.channel.plugin.android.deserializer.AppCommandRuntimeTypeAdapterFactory
import io.channel.plugin.android.deserializer.ButtonListDeserializer
import io.channel.plugin.android.deserializer.DefaultEnumTypeAdapterFactory
import io.channel.plugin.android.model.api.Button

/**
 * One Gson for the messenger's JSON: actions, triggers and WAM events by their type label, button
 * lists, and enums with their defaults.
 */
object ParseUtils {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(DefaultEnumTypeAdapterFactory())
        .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createActionAdapterFactory())
        .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createTriggerAdapterFactory())
        .registerTypeAdapterFactory(AppCommandRuntimeTypeAdapterFactory.createWamEventAdapterFactory())
        .registerTypeAdapter(object : TypeToken<List<Button>>() {}.type, ButtonListDeserializer())
        .create()

    @JvmStatic
    fun getCustomGson(): Gson = gson

    /** The JSON as a [type], null when it does not parse. */
    @JvmStatic
    fun <T> parseJson(json: String, type: Class<T>): T? =
        try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        }
}
