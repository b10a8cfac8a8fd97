/*
 * Packs seven one-argument callbacks into one class and chooses the body by kind: cancelling
 * several consumed channels, resuming a continuation, converting a selected Duration into delay
 * milliseconds, completing a future, filtering a transformed throwable, releasing a semaphore, and
 * aborting a job. payload holds what each kind acts on. value is the callback argument, which for
 * several kinds is a cause Throwable that may be null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.backup

import java.util.concurrent.CompletableFuture
import kotlin.Result
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlin.time.Duration
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.JobImpl
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.sync.SemaphoreImpl
import kotlinx.coroutines.toDelayMillis
import ThrowableSuppressor.ThrowableUtils

/** Completion handlers and small callbacks, selected by [kind]. */
internal class CompletionHandlerLambda(private val kind: Int, private val payload: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Wraps a throwable transformer as kind 4.
     */
    constructor(function: Function1<Throwable?, Throwable>) : this(4, function)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
        0 -> {
            val cause = value as Throwable?
            val nonNullOwner = payload as Array<ReceiveChannel<*>>
            var failure: Throwable? = null
            // Every channel is cancelled even when earlier ones throw. The first failure is thrown
            // after the loop, with later failures attached as suppressed. For example, with three
            // channels where the second and third fail, the second's exception is thrown carrying
            // the third's.
            for (index in nonNullOwner.indices) {
                val receiveChannel = nonNullOwner[index]
                try {
                    receiveChannel.cancelConsumed(cause)
                } catch (current: Throwable) {
                    if (failure == null) {
                        failure = current
                    } else {
                        ThrowableUtils.addSuppressed(failure, current)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
            Unit
        }
        1 -> {
            (payload as CancellableContinuationImpl<Unit>).resumeWith(Result.success(Unit))
            Unit
        }
        // The selector maps the value to a Duration, and toDelayMillis turns that Duration into
        // whole milliseconds.
        2 -> (payload as Function1<Any?, kotlin.time.Duration>).invoke(value).toDelayMillis()
        3 -> {
            val cause = value as Throwable?
            val future = payload as CompletableFuture<Unit>
            // A null cause means normal completion, so the future completes with Unit. Any other
            // cause completes the future exceptionally.
            if (cause == null) {
                future.complete(Unit)
            } else {
                future.completeExceptionally(cause)
            }
            Unit
        }
        4 -> {
            val cause = value as Throwable?
            (payload as Function1<Throwable?, Throwable>).let { transformer ->
                runCatching {
                val transformed = transformer.invoke(cause)
                // The transformed throwable is kept only when its message equals the cause's
                // message or the cause's toString. If neither holds, or if the cause is null or
                // the transformer throws, runCatching yields null.
                if (cause!!.message == transformed.message || transformed.message == cause.toString()) transformed else null
                }.getOrNull()
            }
        }
        // Releases one permit of the semaphore and returns the result of release.
        5 -> (payload as SemaphoreImpl).release()
        else -> (payload as JobImpl).let { if (it.isActive) it.cancelInternal(AbortFlowException(it)) }
        }
    }
}
