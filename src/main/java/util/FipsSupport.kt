package util

import com.google.crypto.tink.config.internal.TinkFipsUtil

/**
 * fipsOnly is volatile, so a change made on one thread is seen by checks on any other.
 */
object FipsSupport {
    /** Set to allow only FIPS-approved algorithms; Tink's own FIPS setting counts as well. */
    @Volatile
    var fipsOnly = false

    // Code 1 marks an algorithm that is not FIPS-approved: usable only outside FIPS-only mode.
    fun isCompatible(level: Int): Boolean = level != 1 || !(fipsOnly || TinkFipsUtil.useOnlyFips())
}
