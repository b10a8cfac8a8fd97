/*
 * Ranks the guests named by the session files in the guest diagnostic directory, reading each
 * file's first line as space-separated key=value fields and ordering by started, then by order.
 */
package com.dorvono.lightengine

import android.content.Context

object ManualDiagnosticEvidence {
    /** Guests by their most recent launch, newest first. */
    fun recentApps(context: Context): List<String> =
        GuestDiagnosticSessionBoundary.directory(context).listFiles().orEmpty()
            .mapNotNull { file ->
                val fields = runCatching { file.useLines { it.first() } }.getOrNull()
                    ?.split(' ')?.associate { it.substringBefore('=') to it.substringAfter('=') }
                // Unreadable or empty files and first lines without a guest field are dropped; a
                // missing or non-numeric started or order counts as 0.
                val guest = fields?.get("guest") ?: return@mapNotNull null
                Triple(guest, fields["started"]?.toLongOrNull() ?: 0L, fields["order"]?.toLongOrNull() ?: 0L)
            }
            .sortedWith(compareByDescending<Triple<String, Long, Long>> { it.second }.thenByDescending { it.third })
            .map { it.first }
            .distinct()
}
