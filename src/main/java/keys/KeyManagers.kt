package keys

import aead.AeadPrimitive
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyManager
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.internal.KeyManagerRegistry
import com.google.crypto.tink.shaded.protobuf.ByteString
import java.security.GeneralSecurityException

object KeyManagers {
    /** Tink's AEAD key managers, registered with Tink on first use. */
    val registry: ManagerRegistry by lazy {
        AeadConfig.register()
        ManagerRegistry()
    }
}

class ManagerRegistry {
    // AEADs are the only primitives with managers here.
    @Throws(GeneralSecurityException::class)
    fun getManager(primitive: Class<*>, typeUrl: String): AeadManager {
        if (primitive != AeadPrimitive::class.java) throw GeneralSecurityException("no key manager for $primitive")
        return AeadManager(KeyManagerRegistry.globalInstance().getKeyManager(typeUrl, Aead::class.java))
    }
}

/** Builds AEADs from the key material of one key type. */
class AeadManager(private val manager: KeyManager<Aead>) {
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(value: ByteArray): Any =
        object : AeadPrimitive, Aead by manager.getPrimitive(ByteString.copyFrom(value)) {}
}
