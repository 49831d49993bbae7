package media

import java.util.UUID

/**
 * Compare with equals: any new UUID(0, 0) equals this one.
 */
object CommonUuids {
    /** The nil UUID: no particular DRM scheme. */
    @JvmField
    val DEFAULT = UUID(0L, 0L)
}
