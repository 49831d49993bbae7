package intrinsics

/** What a shared instance is made from; two keys are equal when their ids are. */
data class InstanceKey(val id: String)
