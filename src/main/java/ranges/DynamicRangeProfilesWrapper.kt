package ranges

import android.hardware.camera2.params.DynamicRangeProfiles

/** The API 33 source of dynamic ranges: the camera's DynamicRangeProfiles. */
class DynamicRangeProfilesWrapper(@JvmField val profiles: DynamicRangeProfiles)
