/*
 * Opens notification_history.db at schema version 1, creates the notification_histories table when
 * the file is first made, and runs caller blocks against the readable or writable database.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database of notification events not yet sent, table notification_histories. */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "notification_history.db", null, 1) {
  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(
      "CREATE TABLE notification_histories (uuid TEXT PRIMARY KEY NOT NULL, data TEXT NOT NULL, " +
        "event TEXT NOT NULL, received_at INTEGER NOT NULL)"
    )
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

  /**
   * Synchronized on the helper, so blocks passed to execute run one at a time and hold the lock
   * until they return.
   */
  @Synchronized
  fun <T> execute(readOnly: Boolean = false, block: (SQLiteDatabase) -> T): T =
    block(if (readOnly) readableDatabase else writableDatabase)
}
