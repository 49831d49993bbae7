package futures

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures as GuavaFutures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

object Futures {
    fun <V> nonCancellationPropagating(future: ListenableFuture<V>): ListenableFuture<V> =
        GuavaFutures.nonCancellationPropagating(future)

    fun <V> addCallback(future: ListenableFuture<V>, callback: FutureResultCallback, executor: Executor) {
        GuavaFutures.addCallback(future, object : FutureCallback<V> {
            override fun onSuccess(result: V) = callback.onSuccess(result)

            override fun onFailure(t: Throwable) = callback.onError(t)
        }, executor)
    }

    fun <I, O> transformAsync(
        input: ListenableFuture<I>,
        function: AsyncFunction<in I, out O>,
        executor: Executor
    ): ListenableFuture<O> = GuavaFutures.transformAsync(input, function, executor)
}
