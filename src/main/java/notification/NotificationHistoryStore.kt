/*
 * Keeps tracked notification events in the notification_histories table: inserts map an event to a
 * record row, reads rebuild events from every row, and deletes remove rows by uuid. Each operation
 * runs through the database helper's execute block inside runCatching, so failures are swallowed;
 * a read then returns whatever was collected before the error, possibly an empty list.
 */
package notification

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import mapping.toRecord
import tracking.TrackedEvent
import model.NotificationEvent
import record.NotificationRecord
import storage.DatabaseHelper

class NotificationHistoryStore(context: Context) {

    private val database = DatabaseHelper(context)

    fun delete(uuids: List<String>) {
        // Returns early on an empty list, because an empty IN () clause would be invalid SQL.
        if (uuids.isEmpty()) return
        runCatching {
            database.execute { db: SQLiteDatabase ->
                deleteByUuids(uuids, db)
            }
        }
    }

    fun getAll(): List<TrackedEvent> {
        val list = mutableListOf<TrackedEvent>()
        runCatching {
            database.execute(true) { db: SQLiteDatabase ->
                readAll(list, db)
            }
        }
        return list
    }

    fun insert(data: TrackedEvent) {
        runCatching {
            database.execute { db: SQLiteDatabase ->
                insertRecord(data, db)
            }
        }
    }

    // One bind placeholder per uuid in the IN clause.
    private fun toPlaceholder(uuid: String): String = "?"

    private fun deleteByUuids(uuids: List<String>, db: SQLiteDatabase) =
        db.delete(
            "notification_histories",
            "uuid IN (${uuids.joinToString(",") { toPlaceholder(it) }})",
            uuids.toTypedArray()
        )

    private fun readAll(list: MutableList<TrackedEvent>, db: SQLiteDatabase) {
        db.query(
            "notification_histories",
            null,
            null,
            null,
            null,
            null,
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val record = NotificationRecord.fromCursor(cursor)
                list += TrackedEvent(
                    record.data,
                    NotificationEvent.from(record.event),
                    record.receivedAt,
                    record.uuid
                )
            }
        }
    }

    /**
     * Uses replace on conflict, so a row that clashes with an existing key overwrites it instead
     * of failing.
     */
    private fun insertRecord(data: TrackedEvent, db: SQLiteDatabase) =
        db.insertWithOnConflict(
            "notification_histories",
            null,
            toRecord(data).toContentValues(),
            SQLiteDatabase.CONFLICT_REPLACE
        )
}
