/*
 * Keeps the saved state of a suspended toCollection call, which drains a ReceiveChannel into a
 * mutable collection. It stores the step label, last result, source channel, target collection and
 * iterator, and on resume it passes control back to toCollection.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.backup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.toCollection

class ChannelToCollectionContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var destination: MutableCollection<Any>? = null
    var iterator: ChannelIterator<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks the frame as resumed, so toCollection continues from its saved label
        // instead of starting a new drain.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        val toCollection: suspend ReceiveChannel<Any?>.(MutableCollection<Any?>) -> MutableCollection<Any?> = ReceiveChannel<Any?>::toCollection
        // The two nulls stand in for the receiver and the target collection, whose real values sit
        // in the channel and destination fields.
        return (toCollection as (ReceiveChannel<Any?>?, MutableCollection<Any?>?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
