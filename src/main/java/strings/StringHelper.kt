/*
 * A static substring check that honors ignoreCase through Kotlin's CharSequence.contains.
 */
package strings

object StringHelper {
    @JvmStatic
    fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean) = text.contains(other, ignoreCase)
}
