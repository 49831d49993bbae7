package transform

/** A function from one value to another. */
interface Mapping {
    /**
     * Input and output may be null; implementations cast as they need.
     */
    fun apply(input: Any?): Any?
}
