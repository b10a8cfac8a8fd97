/*
 * Keeps the saved state of a suspended singleOrNull call on a ReceiveChannel: its step label, last
 * result, channel and the element read so far. On resume it passes control back to that call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.backup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.singleOrNull

class ChannelSingleOrNullContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var element: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks the frame as resumed, so singleOrNull continues from the saved label
        // instead of treating this as a fresh start.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        return (ReceiveChannel<Any?>::singleOrNull as (ReceiveChannel<Any?>?, Continuation<Any?>) -> Any?)(null, this)
    }
}
