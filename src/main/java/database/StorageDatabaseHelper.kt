/*
 * Creates the version-1 database and its one table on first open. useDatabase hands a block the
 * readable or writable database while it holds this helper's lock, so blocks run one at a time.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database behind RNPerformanceStorage, with its table keyval_store. */
class StorageDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "performance_storage.db", null, 1) {
  override fun onCreate(db: SQLiteDatabase) {
    // Rows are keyed by id, and name, key and value must all be present.
    db.execSQL("CREATE TABLE keyval_store (id TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, key TEXT NOT NULL, value TEXT NOT NULL)")
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

  @Synchronized
  fun useDatabase(readOnly: Boolean = false, block: (SQLiteDatabase) -> Unit) {
    block(if (readOnly) readableDatabase else writableDatabase)
  }
}
