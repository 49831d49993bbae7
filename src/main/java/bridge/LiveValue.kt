package bridge

/** An observable value, with the type the other side reads it as. */
class LiveValue(@JvmField val value: Any?, @JvmField val type: LiveValueType)
