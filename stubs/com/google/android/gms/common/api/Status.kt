// Stands in for Play services' Status (play-services-basement, not served here): the status code
// `s` (0 or less is success) and the resolution `u`, under their obfuscated names.
package com.google.android.gms.common.api

import android.app.PendingIntent

class Status(@JvmField val s: Int, @JvmField val u: PendingIntent?)
