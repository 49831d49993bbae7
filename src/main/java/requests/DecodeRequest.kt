package requests

import java.nio.ByteBuffer

/** The input of a decode: the bytes in [buffer]. */
class DecodeRequest(@JvmField val buffer: ByteBuffer?)
