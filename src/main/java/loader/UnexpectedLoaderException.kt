package loader

import java.io.IOException

/** A load failed with an error that is not an IOException. */
class UnexpectedLoaderException(cause: Throwable) : IOException(cause)
