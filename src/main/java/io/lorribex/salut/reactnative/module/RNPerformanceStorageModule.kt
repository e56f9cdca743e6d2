/*
 * Exposes a key-value store to JavaScript through promises, backed by the keyval_store table
 * behind StorageDatabaseHelper. Each entry belongs to a name and is found by an id that
 * KeyValueEntry.idFor derives from the name and key. Single-item calls match on id, while listing
 * calls match on the name column. Every method runs inside PromiseHelper.handle and resolves once,
 * after the database block returns. Read methods open the database read-only.
 */
package io.lorribex.salut.reactnative.module

import android.database.sqlite.SQLiteDatabase
import bridge.BridgeConverters
import bridge.PromiseHelper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import database.StorageDatabaseHelper
import io.lorribex.salut.reactnative.NativeRNPerformanceStorageSpec
import storage.KeyValueEntry

class RNPerformanceStorageModule(reactContext: ReactApplicationContext) : NativeRNPerformanceStorageSpec(reactContext) {
  /**
   * One helper is created per module instance and shared by all calls.
   */
  private val databaseHelper = StorageDatabaseHelper(reactContext)

  override fun getName(): String = super.getName()

  /**
   * Resolves defaultValue, which may be null, when no row matches the id.
   */
  override fun getValue(name: String, key: String, defaultValue: String?, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    var value: String? = defaultValue
    databaseHelper.useDatabase(readOnly = true) { db ->
      db.query(
        "keyval_store",
        null,
        "id=?",
        arrayOf(KeyValueEntry.idFor(name, key)),
        null,
        null,
        null
      ).use { cursor ->
        if (cursor.moveToFirst()) {
          // Only the first matching row is read. When the query finds nothing, moveToFirst is
          // false and value stays at the default.
          value = KeyValueEntry.fromCursor(cursor).value
        }
      }
    }
    resolve(value)
  }

  override fun getAll(name: String, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    val output = Arguments.createMap()
    databaseHelper.useDatabase(readOnly = true) { db ->
      db.query("keyval_store", null, "name=?", arrayOf(name), null, null, null).use { cursor ->
        val entries = HashMap<String, String>()
        while (cursor.moveToNext()) {
          val entry = KeyValueEntry.fromCursor(cursor)
          // If two rows carry the same key, the later row overwrites the earlier one.
          entries[entry.key] = entry.value
        }
        BridgeConverters.fillMap(output, entries)
      }
    }
    resolve(output)
  }

  override fun exists(name: String, key: String, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    var itemExists = false
    databaseHelper.useDatabase(readOnly = true) { db ->
      db.rawQuery(
        "SELECT EXISTS(SELECT 1 FROM keyval_store WHERE id=? LIMIT 1)",
        arrayOf(KeyValueEntry.idFor(name, key)),
      ).use { cursor ->
        if (cursor.moveToFirst()) {
          // EXISTS yields a single row holding 1 or 0.
          itemExists = cursor.getInt(0) == 1
        }
      }
    }
    resolve(itemExists)
  }

  override fun getKeys(name: String, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    val output = Arguments.createArray()
    databaseHelper.useDatabase(readOnly = true) { db ->
      db.query("keyval_store", arrayOf("key"), "name=?", arrayOf(name), null, null, null).use { cursor ->
        val keys = HashSet<String>()
        while (cursor.moveToNext()) {
          val storedKey = cursor.getString(cursor.getColumnIndexOrThrow("key"))
          keys.add(storedKey)
        }
        BridgeConverters.fillArray(output, keys)
      }
    }
    resolve(output)
  }

  override fun putValue(name: String, key: String, value: String, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    val entry = KeyValueEntry(name = name, key = key, value = value)
    // Called without readOnly, unlike the reads above.
    databaseHelper.useDatabase { db ->
      db.insertWithOnConflict(
        "keyval_store",
        null,
        entry.toContentValues(),
        SQLiteDatabase.CONFLICT_REPLACE
      )
    }
    resolve(null)
  }

  override fun removeValue(name: String, key: String, promise: Promise) = PromiseHelper.handle(promise) { resolve ->
    databaseHelper.useDatabase { db ->
      db.delete("keyval_store", "id=?", arrayOf(KeyValueEntry.idFor(name, key)))
    }
    resolve(null)
  }
}
