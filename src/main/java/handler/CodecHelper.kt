package handler

import futures.Processor

/**
 * A multi-role helper over [value], its role chosen by [kind]: 18 only holds the value; 6 is the
 * future callback of an encoder buffer for the adapter in [value]; 23 is the initializer of the
 * web-view registrar's lazy value, built from the MessageChannel in [value].
 */
class CodecHelper(@JvmField val value: Any?, private val kind: Int) : Processor, () -> Any? {
    // Role 23 (MultiTask's helper writes this body).
    override fun invoke(): Any? = value

    // Role 6 (MultiplexAdapter's helper writes these bodies).
    override fun onSuccess(result: Any?) {}

    override fun onError(t: Throwable) {}
}
