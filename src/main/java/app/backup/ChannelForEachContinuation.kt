/*
 * Keeps the saved state of a suspended ChannelIterationFunctions.forEach call: its step label,
 * last result, channel, per-element function and iterator. On resume it passes control back to
 * forEach with null arguments, and forEach reads the real ones from these fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.backup

import channels.ChannelIterationFunctions
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel

class ChannelForEachContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var transform: Function1<Any, Any?>? = null
    var iterator: ChannelIterator<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks this frame as one being resumed, so forEach continues its loop instead
        // of starting over.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        return ChannelIterationFunctions.forEach(null, null, this)
    }
}
