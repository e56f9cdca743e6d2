/*
 * Builds Gson adapters for enum types that map JSON strings to constants through lookup tables
 * filled once per type. `create` scans the enum's constant fields and records each constant under
 * its serialized name and each alternate name. It also remembers the constant marked as default.
 * The returned adapter reads strings through that table and writes each constant under its primary
 * name, and `nullSafe` passes JSON null and Kotlin null through unchanged.
 */
package io.channel.plugin.android.deserializer

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads and writes enums by their @SerializedName (or constant name). A value that names no
 * constant gives the constant marked @DefaultEnumValue, or null when none is marked.
 */
class DefaultEnumTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        var rawType: Class<in T> = type.rawType
        // Non-enum types get null, so Gson falls back to its other factories; the bare Enum class
        // has no constants to scan.
        if (!Enum::class.java.isAssignableFrom(rawType) || rawType == Enum::class.java) return null
        // The anonymous subclass that a constant body creates declares no enum constants of its
        // own, so the scan must run on its superclass.
        if (!rawType.isEnum) rawType = rawType.superclass // constant with a body
        val byName = HashMap<String, Any>()
        val toName = HashMap<Any, String>()
        var default: Any? = null
        for (field in rawType.declaredFields.filter { it.isEnumConstant }) {
            val constant = field.get(null)
            val annotation = field.getAnnotation(SerializedName::class.java)
            val name = annotation?.value ?: field.name
            byName[name] = constant
            // Alternates only feed reading: with name "a" and alternate "b", reading "b" gives the
            // constant, and writing it gives "a".
            annotation?.alternate?.forEach { byName[it] = constant }
            toName[constant] = name
            // When several constants are marked, the last one met in `declaredFields` order
            // becomes the default.
            if (field.isAnnotationPresent(DefaultEnumValue::class.java)) default = constant
        }
        val fallback = default
        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                out.value(value?.let { toName[it] })
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                // Any name that is not in the table yields the fallback, which is null when no
                // constant is marked.
                return (byName[reader.nextString()] ?: fallback) as T?
            }
        }.nullSafe()
    }
}
