// Stands in for an obfuscated argument-check helper of the support media library (not served
// here): e(condition) throws IllegalArgumentException when the condition is false.
package android.support.v4.media.session

object b_2 {
    @JvmStatic
    fun e(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }
}
