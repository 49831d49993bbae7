package intrinsics

import functions.SuspendFunction

object TypeIntrinsics {
    // A SuspendFunction takes two arguments, the receiver and the continuation.
    @JvmStatic
    fun checkArity(arity: Int, fn: Any?) {
        if (fn !is SuspendFunction || arity != 2) {
            throw ClassCastException("${fn?.javaClass?.name} cannot be cast to a function of arity $arity")
        }
    }
}
