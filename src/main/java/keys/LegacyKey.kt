package keys

import java.security.GeneralSecurityException

/** A key known only by its serialized form. */
class LegacyKey(@JvmField val serialization: KeySerialization) : Key() {
    /**
     * Only RAW may lack an id, and a RAW key must not carry one.
     */
    companion object {
        // Only a raw key goes without an id; every other prefix type needs one.
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun validate(serialization: KeySerialization) {
            val raw = serialization.outputPrefixType == PrefixType.RAW
            // Rejects both mismatches: RAW with an id, and any other prefix type without one.
            if (raw != (serialization.idRequirement == null)) {
                throw GeneralSecurityException("id requirement does not fit output prefix type " + serialization.outputPrefixType)
            }
        }
    }
}

/** A key's type URL, its key material, and how its ciphertexts are prefixed. */
class KeySerialization(
    @JvmField val typeUrl: String,
    @JvmField val value: ByteArray,
    @JvmField val outputPrefixType: PrefixType,
    @JvmField val idRequirement: Int?
)

// The order is that of the serialized enum: readers choose the prefix by ordinal.
enum class PrefixType { UNKNOWN, TINK, LEGACY, RAW, CRUNCHY }
