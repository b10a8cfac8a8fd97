/*
 * Keeps the saved state of a suspended toList call on a ReceiveChannel: its step label, last
 * result, channel, iterator and two mutable lists. On resume it passes control back to toList.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.backup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.toList

class ChannelToListContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)
    var channel: ReceiveChannel<Any?>? = null
    var iterator: ChannelIterator<Any?>? = null
    var list: MutableList<Any>? = null
    var elements: MutableList<Any>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The top bit marks the frame as resumed, so toList continues from its saved label instead
        // of starting a new list.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspended call, which restores its arguments from this frame.
        return (ReceiveChannel<Any?>::toList as (ReceiveChannel<Any?>?, Continuation<Any?>) -> Any?)(null, this)
    }
}
