package status

import com.google.android.gms.common.api.Status

/** A failed status, kept for the caller. */
open class StatusException(@JvmField val status: Status) : Exception("Status code ${status.s}")
