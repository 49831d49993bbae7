package intrinsics

object Preconditions {
    @JvmStatic
    fun checkParameterNotNull(value: Any?, name: String) {
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: parameter $name")
    }

    @JvmStatic
    fun checkValueNotNull(value: Any?, expression: String) {
        if (value == null) throw NullPointerException("$expression must not be null")
    }
}
