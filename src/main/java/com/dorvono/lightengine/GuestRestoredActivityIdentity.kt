package com.dorvono.lightengine

object GuestRestoredActivityIdentity {
    /** The guest activity a host stub stood for, from the slot's persisted mappings. */
    fun activity(preferences: Map<String, *>, hostClass: String, entry: String): String? =
        preferences.entries.firstOrNull { it.key.startsWith("activity:") && it.value == hostClass }
            ?.key?.removePrefix("activity:")
            ?: (preferences["entry"] as? String)?.takeIf { hostClass == entry }
}
