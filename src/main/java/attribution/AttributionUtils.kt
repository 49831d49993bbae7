/*
 * Reads the package name a context reports for app-op checks.
 */
package attribution

import android.content.Context

object AttributionUtils {
    @JvmStatic
    fun getOpPackageName(context: Context): String = context.opPackageName
}
