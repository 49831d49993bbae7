package parsing

/** The subtitle parsers a reader uses. */
class Parsers private constructor() {
    /**
     * With the constructor private, DEFAULT is the only instance.
     */
    companion object {
        @JvmField
        val DEFAULT = Parsers()
    }
}
