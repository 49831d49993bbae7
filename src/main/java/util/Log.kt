/*
 * Forwards warnings unchanged to Android's log at warning level.
 */
package util

object Log {
    fun warn(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }
}
