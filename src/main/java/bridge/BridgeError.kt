package bridge

/** An error sent back over a channel as its code, message and details. */
class BridgeError(@JvmField val code: String, override val message: String?, @JvmField val details: Any?) :
    RuntimeException(message)
