// Stands in for the device's Android key store, which is part of the device and not rebuilt: a
// security provider named "AndroidKeyStore" offering only the key store, the AES key generator and
// the RSA key pair generator that KeyStoreCipher calls. The keys come from the JDK's generators and
// are kept in memory for the process under the spec's alias. Install it with Security.addProvider.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
        put("KeyPairGenerator.RSA", RsaGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}

        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)

        // A pair's private key, or the secret key.
        override fun engineGetKey(alias: String, password: CharArray?): Key? =
            keys[alias].let { if (it is KeyPair) it.private else it as Key? }

        override fun engineGetCertificate(alias: String): Certificate? =
            (keys[alias] as? KeyPair)?.let { PublicKeyCertificate(it.public) }

        override fun engineGetCertificateChain(alias: String): Array<Certificate> = unsupported()
        override fun engineGetCreationDate(alias: String): Date = unsupported()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        /**
         * Deleting throws here, whereas the Android key store removes the entry.
         */
        override fun engineDeleteEntry(alias: String) = unsupported()
        override fun engineAliases(): Enumeration<String> = unsupported()
        override fun engineSize(): Int = unsupported()
        override fun engineIsKeyEntry(alias: String): Boolean = unsupported()
        override fun engineIsCertificateEntry(alias: String): Boolean = unsupported()
        override fun engineGetCertificateAlias(cert: Certificate): String = unsupported()
        override fun engineStore(stream: OutputStream, password: CharArray?) = unsupported()
    }

    // AES at the spec's size, or 256 when it gives none.
    class AesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineGenerateKey(): SecretKey =
            spec.keep(KeyGenerator.getInstance("AES").apply { init(if (spec.keySize > 0) spec.keySize else 256) }.generateKey())

        override fun engineInit(random: SecureRandom?) = unsupported()
        override fun engineInit(keysize: Int, random: SecureRandom?) = unsupported()
    }

    class RsaGenerator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        /**
         * Always 2048 bits, ignoring the spec's key size, which the Android key store honours.
         */
        override fun generateKeyPair(): KeyPair =
            spec.keep(KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair())

        override fun initialize(keysize: Int, random: SecureRandom?) = unsupported()
    }

    // Carries only the pair's public key, the one part KeyStoreCipher reads.
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded(): ByteArray = unsupported()
        override fun verify(key: PublicKey) = unsupported()
        override fun verify(key: PublicKey, sigProvider: String) = unsupported()
        override fun toString() = "Certificate of $key"
    }

    private companion object {
        // A SecretKey or a KeyPair, by alias.
        val keys = ConcurrentHashMap<String, Any>()

        /**
         * Only the spec's alias is read; its purposes, block modes and paddings go unenforced,
         * unlike the Android key store.
         */
        fun <T : Any> KeyGenParameterSpec.keep(key: T) = key.also { keys[keystoreAlias] = it }

        fun unsupported(): Nothing = throw UnsupportedOperationException("Not offered by this stand-in")
    }
}
