package util

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import media.ParserException

object Util {
    /** An xs:dateTime in ms since the epoch; one without a zone offset is taken as UTC. */
    fun parseXsDateTime(value: String): Long = try {
        // A value with an offset parses as OffsetDateTime, and one without falls back to
        // LocalDateTime.
        val time = DateTimeFormatter.ISO_DATE_TIME.parseBest(value, OffsetDateTime::from, LocalDateTime::from)
        (if (time is OffsetDateTime) time.toInstant() else (time as LocalDateTime).toInstant(ZoneOffset.UTC)).toEpochMilli()
    } catch (e: DateTimeParseException) {
        // Only parse failures are rethrown this way, with the input in the message and the
        // original as the cause.
        throw ParserException("Invalid date/time format: $value", e)
    }
}
