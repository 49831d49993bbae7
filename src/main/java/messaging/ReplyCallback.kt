/*
 * A single-method callback that takes one reply value, possibly null.
 */
package messaging

fun interface ReplyCallback {
    fun reply(value: Any?)
}
