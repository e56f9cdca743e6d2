package storage

import android.content.ContentValues
import android.database.Cursor

/** One row of table keyval_store: a value under a key in the store called name. */
data class KeyValueEntry(val name: String, val key: String, val value: String) {
  fun toContentValues(): ContentValues = ContentValues().apply {
    put("id", idFor(name, key))
    put("name", name)
    put("key", key)
    put("value", value)
  }

  companion object {
    /** The name's length comes first, so that no two (name, key) pairs share an id. */
    fun idFor(name: String, key: String): String = "${name.length}:$name:$key"

    fun fromCursor(cursor: Cursor): KeyValueEntry = KeyValueEntry(
      name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
      key = cursor.getString(cursor.getColumnIndexOrThrow("key")),
      value = cursor.getString(cursor.getColumnIndexOrThrow("value")),
    )
  }
}
