package app.media

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates as analytics properties take them: ISO 8601 in UTC, to the second. */
object DateFormatter {
  fun format(date: Date): String? = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
    .format(date)
}
