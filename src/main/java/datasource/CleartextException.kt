package datasource

import java.io.IOException

/** Cleartext HTTP traffic is not permitted. */
class CleartextException : IOException()
