@file:JvmName("c_2")

package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable. If the [Job] of the current coroutine is cancelled
 * while this suspending function is waiting, this function immediately resumes with
 * [CancellationException] and calls [cancellationTokenSource].[cancel][CancellationTokenSource.cancel]
 * to attempt to cancel the work being done by the [Task].
 */
public suspend fun <T> Task<T>.b(cancellationTokenSource: CancellationTokenSource): T? =
    j(cancellationTokenSource)

/**
 * Returns a [Deferred] that is resolved when this `Task` is complete or throws [Exception]
 * when this task fails with an exception. The resulting [Deferred] will be cancelled
 * when this task is cancelled.
 */
public fun <T> Task<T>.c(): Deferred<T> {
    return e(null)
}

/**
 * Same as [c], and additionally cancels [cancellationTokenSource] once the returned
 * [Deferred] completes.
 */
@ExperimentalCoroutinesApi
public fun <T> Task<T>.d(cancellationTokenSource: CancellationTokenSource): Deferred<T> {
    return e(cancellationTokenSource)
}

private fun <T> Task<T>.e(
    cancellationSource: CancellationTokenSource?
): Deferred<T> {
    val deferred = CompletableDeferred<T>()
    // An already-complete task settles the deferred immediately, with no listener. The exception
    // is checked before isCanceled, so a failed task never reads as cancelled.
    if (isComplete) {
        val e = exception
        if (e == null) {
            if (isCanceled) deferred.cancel() else deferred.complete(result)
        } else {
            deferred.completeExceptionally(e)
        }
    } else {
        addOnCompleteListener(a_2) {
            f(deferred, this@e)
        }
    }
    // Cancel the token source once the deferred completes.
    cancellationSource?.let { source ->
        deferred.invokeOnCompletion { source.cancel() }
    }

    // The anonymous delegate exposes only Deferred, so callers cannot cast the result back to
    // CompletableDeferred and complete it.
    return object : Deferred<T> by deferred {}
}

/**
 * The exception takes precedence. Otherwise a cancelled task cancels the deferred, and any other
 * outcome completes it with the result, which may be null.
 */
private fun <T> f(
    deferred: CompletableDeferred<T>,
    task: Task<T>
) {
    val e = task.exception
    if (e == null) {
        if (task.isCanceled) deferred.cancel() else deferred.complete(task.result)
    } else {
        deferred.completeExceptionally(e)
    }
}

/**
 * Converts this [Deferred] into a [Task]. The task is cancelled when the deferred is
 * cancelled, completes with the deferred's value on success, and fails with the deferred's
 * exception otherwise.
 */
public fun <T> Deferred<T>.g(): Task<T> {
    val tcs = CancellationTokenSource()
    val source: TaskCompletionSource<T> = TaskCompletionSource(tcs.token)
    // Deferred cancellation cancels the token the TaskCompletionSource was built with, so the
    // returned task ends cancelled rather than failed.
    this.invokeOnCompletion { e ->
        if (e is CancellationException) {
            tcs.cancel()
            return@invokeOnCompletion
        }

        val cause = this.getCompletionExceptionOrNull()
        if (cause == null) {
            source.setResult(this.getCompleted())
        } else {
            // setException accepts only Exception, so an Error or other Throwable cause is wrapped
            // in RuntimeExecutionException.
            source.setException(cause as? Exception ?: RuntimeExecutionException(cause))
        }
    }
    return source.task
}

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable. If the [Job] of the current coroutine is cancelled
 * while this suspending function is waiting, this function immediately resumes with
 * [CancellationException] and calls [cancellationTokenSource].[cancel][CancellationTokenSource.cancel]
 * to attempt to cancel the work being done by the [Task].
 */
@ExperimentalCoroutinesApi
public suspend fun <T> Task<T>.h(cancellationTokenSource: CancellationTokenSource): T? =
    j(cancellationTokenSource)

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 */
public suspend fun <T> Task<T>.i(): T? = j(null)

/**
 * Shared by b, h and i. The return type is nullable because a successful task's result may be
 * null.
 */
private suspend fun <T> Task<T>.j(
    cancellationTokenSource: CancellationTokenSource?
): T? {
    // A complete task is answered without suspending. Cancellation is thrown as
    // CancellationException, so callers see the same outcome as cancellation while waiting.
    if (isComplete) {
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont: CancellableContinuation<T?> ->
        addOnCompleteListener(a_2) {
            val e = exception
            if (e == null) {
                // Cancelling the continuation makes the suspended caller throw
                // CancellationException.
                if (isCanceled) cont.cancel() else cont.resume(result)
            } else {
                cont.resumeWithException(e)
            }
        }

        // This will do nothing until [cont] is cancelled, in which case it will
        // attempt to cancel the task as well.
        cancellationTokenSource?.let { cts ->
            cont.invokeOnCancellation { cts.cancel() }
        }
    }
}

/**
 * Runs each task listener on the thread that completes the task.
 */
private object a_2 : Executor {
    override fun execute(r: Runnable) {
        r.run()
    }
}
