package values

/** The shared "no content" value. */
class Empty private constructor() {
    /**
     * With the constructor private, INSTANCE is the only Empty there is, so identity comparison
     * works.
     */
    companion object {
        @JvmField
        val INSTANCE = Empty()
    }
}
