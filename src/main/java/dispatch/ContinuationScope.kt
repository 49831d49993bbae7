package dispatch

import async.CoroutineUtils
import coroutines.ContinuationBase
import coroutines.CoroutineContext

/**
 * A coroutine's own completion. It completes once, and only after its running children: until
 * then it waits.
 */
open class ContinuationScope(override val context: CoroutineContext) : ContinuationBase {
    /** Children still running. */
    @JvmField
    var children = 0
    private var completing = false
    private var proposed: Any? = null

    /** The final state, set once completed. */
    var state: Any? = null
        private set

    val isCompleted get() = completing && children == 0

    fun makeCompletingOnce(proposed: Any?): Any? {
        check(!completing) { "Job $this is already complete or completing" }
        completing = true
        this.proposed = proposed
        return if (children > 0) CoroutineUtils.COMPLETING_WAITING_CHILDREN else complete()
    }

    // A body that suspended resumes here and completes the scope the same way.
    override fun resumeWith(result: Any?) {
        makeCompletingOnce(result)
    }

    private fun complete(): Any? {
        val p = proposed
        state = if (p is ContinuationScope && !p.isCompleted) CoroutineUtils.Box(p) else p
        return state
    }
}
