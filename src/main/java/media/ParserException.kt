package media

import java.io.IOException

/** Loaded data that could not be parsed. */
class ParserException(message: String, cause: Throwable?) : IOException(message, cause)
