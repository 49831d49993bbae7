package webview

import app.tasks.MultiTask
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import lazyinit.LazyValue
import unnamed.StandardMessageCodec

/**
 * The registrar's pigeon codec: an instance the registrar holds goes as type 128 and its Long
 * identifier, and comes back as that instance.
 */
class ProxyApiCodec(private val registrar: MultiTask) : StandardMessageCodec(7) {
    /**
     * The map is fetched on every use, so instances the registrar adds later are still found.
     */
    @Suppress("UNCHECKED_CAST")
    private val instances get() = (registrar.secondary as LazyValue).value as MutableMap<Long, Any?>

    override fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        // Matching is by identity, so an equal but distinct object is written as a plain value.
        // Each write scans every held instance.
        val id = if (value == null) null else instances.entries.firstOrNull { it.value === value }?.key
        if (id == null) return super.writeValue(out, value)
        out.write(128)
        // The identifier goes through the base codec as an ordinary Long, which the reading side
        // expects.
        super.writeValue(out, id)
    }

    /**
     * An identifier the registrar does not hold reads back as null.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        if (type == 128.toByte()) instances[readValue(buffer) as Long] else super.readValueOfType(type, buffer)
}
