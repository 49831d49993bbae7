package util

import com.google.crypto.tink.config.internal.TinkFipsUtil

object FipsSupport {
    /** Set when only FIPS-approved algorithms may be used; starts as Tink's own setting. */
    @Volatile
    @JvmStatic
    var fipsOnly: Boolean = TinkFipsUtil.useOnlyFips()

    // Code 1 marks an algorithm that is not FIPS-approved: usable only outside FIPS-only mode.
    @JvmStatic
    fun isCompatible(level: Int): Boolean = !(fipsOnly && level == 1)
}
