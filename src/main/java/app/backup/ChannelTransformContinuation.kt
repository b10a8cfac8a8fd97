/*
 * Keeps the saved state of a suspended call to e.a: its step label, last result, channel,
 * per-element function and iterator. On resume it re-enters e.a with null arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.backup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.e

class ChannelTransformContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var transform: Function1<Any, Any?>? = null
    var iterator: ChannelIterator<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks the frame as resumed, so e.a continues from its saved label instead of
        // treating this as a new call.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        return e.a(null, null, this)
    }
}
