package immutable

/** A list whose contents are fixed when it is made. Null elements are kept. */
abstract class FrozenList : AbstractList<Any?>() {
    companion object {
        // A getter, not a field: FrozenArray is set up after this class, so a field could read null.
        val EMPTY: FrozenList
            get() = FrozenArray.EMPTY

        @JvmStatic
        fun copyOf(items: Collection<*>): FrozenList = FrozenArray(items.toTypedArray())

        @JvmStatic
        fun of(item: Any?): FrozenList = FrozenArray(arrayOf(item))
    }
}
