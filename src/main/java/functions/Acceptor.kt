package functions

import java.io.IOException

interface Acceptor {
    @Throws(IOException::class)
    fun accept(error: Any?)
}
