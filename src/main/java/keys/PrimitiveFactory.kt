package keys

import java.security.GeneralSecurityException
import threading.ThreadChecker

/** Builds the primitive a key stands for. */
interface PrimitiveFactory {
    @Throws(GeneralSecurityException::class)
    fun createPrimitive(key: ThreadChecker): Any
}
