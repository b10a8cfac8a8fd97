/*
 * Forwards each channel element with its zero-based position, so the third item is sent with index
 * 2.
 */
package app.backup

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel

internal suspend fun <T> ProducerScope<IndexedValue<T>>.sendIndexed(channel: ReceiveChannel<T>) {
    var index = 0
    for (item in channel) {
        send(IndexedValue(index++, item))
    }
}
