package decoding

/** The text decoded from a buffer. */
class DecodedValue(val text: String)
