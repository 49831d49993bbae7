package dash

import java.io.InputStream
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import loader.Parser
import media.ParserException

/** Reads an ISO 8601 time with a zone offset ("Z", "+01:00", "+0100" or "+01") from the first line. */
class Iso8601Parser : Parser {
    override fun parse(input: InputStream): Long {
        val line = input.bufferedReader().readLine().orEmpty()
        return try {
            OffsetDateTime.parse(line, FORMAT).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            throw ParserException("Invalid ISO 8601 time: $line", e)
        }
    }

    private companion object {
        val FORMAT: DateTimeFormatter = DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME).appendPattern("[XXX][X]").toFormatter()
    }
}
