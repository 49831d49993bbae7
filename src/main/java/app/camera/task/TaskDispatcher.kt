/*
 * Bundles several unrelated handlers into one class, and the integer type set at construction
 * picks which branch each interface method runs. dispatchResult takes a positional argument list,
 * casts each argument, calls one camera, image or focus-point operation, and sends exactly one
 * reply list: one element on success, three on failure. createPrimitive turns a key object into an
 * encrypting primitive, checking the parameters first. createReaders and apply build reader arrays
 * and frozen lists. No state is shared between calls apart from type, so calls may come in any
 * order.
 */
package app.camera.task

import aead.AeadPrimitive

import aeadkeys.CtrHmacKey
import aeadkeys.EaxKey
import aeadkeys.GcmKey

import android.hardware.camera2.CaptureRequest
import android.util.Log

import binary.ByteSequence

import bridge.BridgeError
import bridge.LiveValue
import bridge.LiveValueType
import bridge.PlaneConverter

import camera.CameraHandle
import camera.FocusPoint
import camera.FrameImage
import camera.PointFactory

import capture.RequestOptions

import channel.MessageListener

import config.CameraDetails

import container.ContainerReader
import container.ReaderFactory

import fallback.DefaultReader

import functions.Acceptor

import holder.ValueHolder

import immutable.FrozenArray
import immutable.FrozenList
import immutable.Transforms

import java.io.IOException
import java.security.GeneralSecurityException

import javax.crypto.spec.SecretKeySpec

import keys.Key
import keys.KeyManagers
import keys.LegacyKey
import keys.OutputPrefixes
import keys.PrimitiveFactory

import mapping.ItemMapper

import messaging.ReplyCallback

import options.OptionKeys

import parsing.Parsers

import payload.PayloadReaderFactory

import primitives.CtrCipher
import primitives.EaxCipher
import primitives.EncryptThenMac
import primitives.HmacPrf
import primitives.PrefixedAead
import primitives.TruncatedMac

import readers.ChunkReader
import readers.FrameReader
import readers.PacketReader
import readers.StreamReader
import readers.TransportReader

import resolution.SizeSelector

import timing.TimestampOffset

import tracks.TrackSet

import transform.Mapping

import util.FipsSupport

import values.Empty
import values.Request

/** Runs one of several handlers, chosen by [type]. */
class TaskDispatcher(@JvmField val type: Int) : Provider, Handler, ReaderFactory, Step, Acceptor,
    MessageListener, Mapping, PrimitiveFactory {

    // The first argument is not used.
    constructor(unused: Any?, type: Int) : this(type)

    /**
     * Ignores the request and returns the shared Empty.INSTANCE every time.
     */
    override fun emptyValue(request: Request): Any = Empty.INSTANCE

    /**
     * Rethrows its argument, so callers must pass an IOException; any other value fails the cast
     * instead of being thrown as it is.
     */
    @Throws(IOException::class)
    override fun accept(error: Any?) {
        throw error as IOException
    }

    /**
     * Any type other than 8 or 22 falls to the else branch, so that branch's ValueHolder cast
     * applies to every unlisted type.
     */
    override fun apply(input: Any?): Any? = when (type) {
        8 -> {
            val trackSet = input as TrackSet
            // ensureReady runs before groups is read, so the mapping below sees the track set
            // after any preparation it needs.
            trackSet.ensureReady()
            // Each group item is mapped through ItemMapper(3), and copyOf freezes the result so
            // later changes to the source list do not show through.
            FrozenList.copyOf(Transforms.transform(trackSet.groups.items, ItemMapper(3)))
        }

        22 -> null

        else -> FrozenList.of((input as ValueHolder).value)
    }

    /**
     * Every branch returns a one-element array, so the caller always gets exactly one reader, with
     * DefaultReader for any unlisted type.
     */
    override fun createReaders(): Array<ContainerReader> = when (type) {
        2 -> arrayOf<ContainerReader>(StreamReader())

        3 -> arrayOf<ContainerReader>(FrameReader())

        4 -> arrayOf<ContainerReader>(PacketReader(0))

        5 -> arrayOf<ContainerReader>(ChunkReader())

        6 -> {
            // The transport reader is built with a zero timestamp offset and a payload factory
            // with an empty array, so it starts with no preset adjustments.
            val timestampOffset = TimestampOffset(0L)
            val emptyList = FrozenList.EMPTY
            val emptyArray = FrozenArray.EMPTY
            val payloadFactory = PayloadReaderFactory(0, emptyArray)
            val parserFactory = Parsers.DEFAULT
            arrayOf<ContainerReader>(TransportReader(1, 1, parserFactory, timestampOffset, payloadFactory))
        }

        else -> arrayOf<ContainerReader>(DefaultReader())
    }

    /**
     * The cast in each branch is the precondition: the key's class must match type, or a
     * ClassCastException escapes rather than a GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    override fun createPrimitive(key: Key): Any = when (type) {
        26 -> {
            val serialization = (key as LegacyKey).serialization
            // The serialization is validated before its fields are read, so a malformed key fails
            // here and no manager is looked up.
            LegacyKey.validate(serialization)
            val idRequirement = serialization.idRequirement
            // The raw AEAD comes from whichever manager the registry holds for the serialization's
            // type URL, built from the serialized key value.
            val rawAead = KeyManagers.registry.getManager(AeadPrimitive::class.java, serialization.typeUrl)
                .getPrimitive(serialization.value) as AeadPrimitive
            val prefixType = serialization.outputPrefixType
            // The prefix depends only on the ordinal: 1 gives tinkPrefix, both 2 and 4 give
            // legacyPrefix of the same id requirement, 3 gives an empty prefix, and 0 or anything
            // higher throws.
            val prefix: ByteArray = when (prefixType.ordinal) {
                1 -> OutputPrefixes.tinkPrefix(idRequirement).toBytes()
                2 -> OutputPrefixes.legacyPrefix(idRequirement).toBytes()
                3 -> OutputPrefixes.EMPTY.toBytes()
                4 -> OutputPrefixes.legacyPrefix(idRequirement).toBytes()
                else -> throw GeneralSecurityException("unknown output prefix type $prefixType")
            }
            // The chosen prefix bytes are paired with the raw AEAD, so two keys that differ only
            // in prefix type wrap the same cipher differently.
            PrefixedAead(rawAead, prefix)
        }

        27 -> {
            val ctrHmacKey = key as CtrHmacKey
            val params = ctrHmacKey.params
            // The AES part and the HMAC part come from two separate keys inside the CtrHmacKey,
            // and the CTR cipher takes its IV size from the parameters.
            val cipher = CtrCipher((ctrHmacKey.aesKey.bytes as ByteSequence).toBytes(), params.ivSize)
            // The algorithm name is a plain concatenation: if hashType prints as SHA256, the name
            // becomes HMACSHA256.
            val algorithm = "HMAC" + params.hashType
            val hmacKeyBytes = (ctrHmacKey.hmacKey.bytes as ByteSequence).toBytes()
            val keySpec = SecretKeySpec(hmacKeyBytes, "HMAC")
            val prf = HmacPrf(algorithm, keySpec)
            val tagSize = params.tagSize
            // The same tagSize value goes to both TruncatedMac and EncryptThenMac, so the tag that
            // is produced and the tag length that is expected come from one parameter.
            val mac = TruncatedMac(prf, tagSize)
            val outputPrefix = ctrHmacKey.outputPrefix.toBytes()
            EncryptThenMac(cipher, mac, tagSize, outputPrefix)
        }

        28 -> {
            val eaxKey = key as EaxKey
            // The FIPS check runs before any key material is read, so in FIPS mode this type never
            // builds a cipher.
            if (!FipsSupport.isCompatible(EaxCipher.fipsLevel)) {
                throw GeneralSecurityException("Can not use AES-EAX in FIPS-mode.")
            }
            val params = eaxKey.params
            // Only a 16-byte tag passes; for example, tagSize 12 throws with the message "not 12".
            // The IV size is passed through without any check.
            if (params.tagSize != 16) {
                throw GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not " + params.tagSize)
            }
            val keyBytes = (eaxKey.keyBytes.bytes as ByteSequence).toBytes()
            val ivSize = params.ivSize
            val outputPrefix = eaxKey.outputPrefix.toBytes()
            // Unlike the GCM branch, the output prefix is turned into raw bytes before it is
            // handed to the cipher.
            EaxCipher(ivSize, keyBytes, outputPrefix)
        }

        else -> {
            // Every type other than 26, 27 or 28 lands here, so an unlisted type expects a GcmKey.
            val gcmKey = key as GcmKey
            val params = gcmKey.params
            val ivSize = params.ivSize
            val tagSize = params.tagSize
            // Both checks run before any key bytes are read: ivSize must be exactly 12 and tagSize
            // exactly 16, otherwise a GeneralSecurityException names the value that was found.
            if (ivSize != 12) {
                throw GeneralSecurityException("Expected IV Size 12, got " + params.ivSize)
            }
            if (tagSize != 16) {
                throw GeneralSecurityException("Expected tag Size 16, got " + tagSize)
            }
            val keyBytes = (gcmKey.keyBytes.bytes as ByteSequence).toBytes()
            val outputPrefix = gcmKey.outputPrefix
            // This PrefixedAead call takes raw key bytes and the unconverted outputPrefix, whereas
            // type 26 passes an already built AEAD and a byte array.
            PrefixedAead(keyBytes, outputPrefix)
        }
    }

    /**
     * The casts of message and its elements run outside each try block, so a wrong argument type
     * throws to the caller and no reply is sent.
     */
    override fun dispatchResult(message: Any?, reply: ReplyCallback) {
        when (type) {
            10 -> {
                val cameraHandle = (message as List<Any?>)[0] as CameraHandle
                val wrapped: List<Any?> = try {
                    // A successful result is wrapped in a one-element list, so the receiver can
                    // tell success from failure by list length alone.
                    listOf(cameraHandle.cameraInfo())
                } catch (e: Throwable) {
                    // A BridgeError keeps its own code, message and details. Any other Throwable
                    // becomes its simple class name, its toString, and a cause-and-stacktrace
                    // string, so an IllegalStateException("x") gives ["IllegalStateException",
                    // "java.lang.IllegalStateException: x", "Cause: null, Stacktrace: ..."].
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            11 -> {
                val details = (message as List<Any?>)[0] as CameraDetails
                val wrapped: List<Any?> = try {
                    // The camera state is tagged with LiveValueType.CAMERA_STATE so the receiver
                    // can tell it apart from the zoom state sent by type 12.
                    listOf(LiveValue(details.cameraState(), LiveValueType.CAMERA_STATE))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            12 -> {
                val details = (message as List<Any?>)[0] as CameraDetails
                val wrapped: List<Any?> = try {
                    listOf(LiveValue(details.zoomState(), LiveValueType.ZOOM_STATE))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            13 -> {
                val args = message as List<Any?>
                val requestOptions = args[0] as RequestOptions
                val captureKey = args[1] as CaptureRequest.Key<*>
                val wrapped: List<Any?> = try {
                    // The Camera2 key is mapped to an option key before lookup, and a missing
                    // option is returned as the null default rather than as an error.
                    val option = OptionKeys.fromCaptureKey(captureKey)
                    listOf(requestOptions.config.retrieve(option, null))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            14 -> {
                val frame = (message as List<Any?>)[0] as FrameImage
                val wrapped: List<Any?> = try {
                    // The planes array is turned into a list so it can sit inside the reply list.
                    listOf(frame.planes().asList())
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            15 -> {
                val frame = (message as List<Any?>)[0] as FrameImage
                val wrapped: List<Any?> = try {
                    frame.close()
                    // Closing returns nothing, so success is sent as a one-element list holding
                    // null, which still has length one unlike an error.
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            16 -> {
                val args = message as List<Any?>
                // Width and height must arrive boxed as Long; an Int fails the cast before the try
                // block, so no reply is sent.
                val width = args[0] as Long
                val height = args[1] as Long
                val planes = args[2] as List<*>
                val wrapped: List<Any?> = try {
                    listOf(PlaneConverter.convert(width, height, planes))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            17 -> {
                val point = (message as List<Any?>)[0] as FocusPoint
                val wrapped: List<Any?> = try {
                    // The size is widened to Double so the reply uses the same numeric type that
                    // types 18 and 19 accept as input.
                    listOf(point.size.toDouble())
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            18 -> {
                val args = message as List<Any?>
                val factory = args[0] as PointFactory
                val xValue = args[1] as Double
                val yValue = args[2] as Double
                // Coordinates arrive as Double and are narrowed to Float, so precision beyond
                // Float is lost before createPoint runs.
                val x = xValue.toFloat()
                val y = yValue.toFloat()
                val wrapped: List<Any?> = try {
                    // Type 18 always passes the fixed size 0.15f, while type 19 takes the size
                    // from the fourth argument.
                    listOf(factory.createPoint(x, y, 0.15f))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            19 -> {
                val args = message as List<Any?>
                val factory = args[0] as PointFactory
                val xValue = args[1] as Double
                val yValue = args[2] as Double
                val sizeValue = args[3] as Double
                val x = xValue.toFloat()
                val y = yValue.toFloat()
                // The size is narrowed from Double to Float the same way as x and y.
                val size = sizeValue.toFloat()
                val wrapped: List<Any?> = try {
                    listOf(factory.createPoint(x, y, size))
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }

            else -> {
                // Every type not listed above reaches this branch and expects a SizeSelector as
                // its first argument.
                val selector = (message as List<Any?>)[0] as SizeSelector
                val wrapped: List<Any?> = try {
                    // The reply carries the selector's strategy object itself; no conversion is
                    // applied here.
                    listOf(selector.strategy)
                } catch (e: Throwable) {
                    if (e is BridgeError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }
        }
    }
}
