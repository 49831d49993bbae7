package core

import com.google.common.util.concurrent.SettableFuture

/** A surface with a lifetime: closing it completes [terminationFuture]. */
abstract class ManagedSurface {
    val terminationFuture: SettableFuture<Void?> = SettableFuture.create()

    fun close() {
        terminationFuture.set(null)
    }
}
