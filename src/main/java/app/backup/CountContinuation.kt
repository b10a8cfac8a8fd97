/*
 * Counts every element received, suspending until the channel closes and consuming it.
 */
package app.backup

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.count

internal suspend fun <T> countChannel(channel: ReceiveChannel<T>): Int = channel.count()
