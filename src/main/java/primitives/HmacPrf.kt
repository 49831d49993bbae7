/*
 * An HMAC PRF over the named JCE algorithm, keyed by the given key.
 */
package primitives

import com.google.crypto.tink.prf.Prf
import com.google.crypto.tink.subtle.PrfHmacJce
import java.security.Key

class HmacPrf(algorithm: String, key: Key) : Prf by PrfHmacJce(algorithm, key)
