/*
 * Drains a channel of pairs into a map; a repeated key keeps its last value.
 */
package app.backup

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.toMap

internal suspend fun <K, V> collectToMap(channel: ReceiveChannel<Pair<K, V>>): Map<K, V> = channel.toMap()
