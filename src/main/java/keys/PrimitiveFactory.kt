package keys

import java.security.GeneralSecurityException

/** Builds the primitive a key stands for. */
interface PrimitiveFactory {
    /**
     * Declared to throw GeneralSecurityException, so Java callers must catch it.
     */
    @Throws(GeneralSecurityException::class)
    fun createPrimitive(key: Key): Any
}
