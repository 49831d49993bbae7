package immutable

/** The array-backed frozen list. */
class FrozenArray(private val elements: Array<out Any?>) : FrozenList() {
    override val size: Int
        get() = elements.size

    override fun get(index: Int): Any? = elements[index]

    companion object {
        @JvmField
        val EMPTY = FrozenArray(emptyArray())
    }
}
