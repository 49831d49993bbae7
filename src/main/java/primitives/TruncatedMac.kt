package primitives

import com.google.crypto.tink.Mac
import com.google.crypto.tink.subtle.PrfMac

/** A MAC made of the first [tagSize] bytes of the PRF output. */
class TruncatedMac(prf: HmacPrf, tagSize: Int) : Mac by PrfMac(prf, tagSize)
