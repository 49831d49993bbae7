package checks

import android.os.Looper

/** Asserts that the caller runs on the main thread. */
object ThreadChecker {
    /**
     * check throws IllegalStateException when called off the main thread.
     */
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
