package status

import com.google.android.gms.common.api.Status

/** A failed status that carries a resolution the user can act on. */
class ResolvableStatusException(status: Status) : StatusException(status)
