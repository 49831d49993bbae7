package immutable

import transform.Mapping

object Transforms {
    /** A view of [list] with [function] applied to each element when it is read. */
    @JvmStatic
    fun transform(list: List<*>, function: Mapping): List<Any?> = object : AbstractList<Any?>() {
        override val size: Int
            get() = list.size

        override fun get(index: Int): Any? = function.apply(list[index])
    }
}
