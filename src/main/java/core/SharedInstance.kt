package core

import intrinsics.InstanceKey

/** A process-wide instance registered under a name, made from [key]. */
class SharedInstance(@JvmField val key: InstanceKey, name: String) {
    companion object {
        /** By name; also the lock for registering. */
        @JvmField
        val instances = HashMap<String, SharedInstance>()
    }
}
