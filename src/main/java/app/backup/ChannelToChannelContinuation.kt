/*
 * Keeps the saved state of a suspended toChannel call, which moves elements from a ReceiveChannel
 * into a SendChannel. It stores the step label, last result, source channel, destination and
 * iterator, and on resume it passes control back to toChannel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.backup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.toChannel

class ChannelToChannelContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var destination: SendChannel<Any?>? = null
    var iterator: ChannelIterator<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks the frame as resumed, so toChannel continues from its saved label
        // instead of starting a new transfer.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        val toChannel: suspend ReceiveChannel<Any?>.(SendChannel<Any?>) -> SendChannel<Any?> = ReceiveChannel<Any?>::toChannel
        // The two nulls stand in for the receiver and the destination, whose real values sit in
        // the channel and destination fields of this frame.
        return (toChannel as (ReceiveChannel<Any?>?, SendChannel<Any?>?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
