/*
 * Returns prefix, then value in decimal, then suffix: 5, "a", "b" gives "a5b".
 */
package text

object StringConcat {
    @JvmStatic
    fun concat(value: Int, prefix: String, suffix: String) = prefix + value + suffix
}
