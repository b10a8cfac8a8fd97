package com.dorvono.lightengine

/** Picks, within a guest's slot, the host stub that represents one of its activities. */
object GuestActivitySlots {
    /** key and value, when set, are a preference to persist with the mapping. */
    data class Plan(val component: String, val affinity: String?, val key: String?, val value: String?)

    private const val PREFIX = "com.dorvono.lightengine."

    fun plan(
        host: String,
        slot: Int,
        singleTask: Boolean,
        taskAffinity: String?,
        entryAffinity: String?,
        existing: String?,
        used: List<String>,
        persistedAffinities: Map<String, String>,
    ): Plan {
        val guestAffinity = "$host.guest$slot"
        fun pick(base: String, count: Int, affinity: String?, key: String? = null, value: String? = null): Plan {
            val names = (0 until count).map { "$PREFIX$base$it" }
            val name = existing?.takeIf { it in names }
                ?: names.firstOrNull { it !in used }
                ?: throw IllegalStateException("No free host Activity for $base in slot $slot")
            return Plan(name, affinity, key, value)
        }
        if (!singleTask) return pick("GuestNavigationActivityStub\$P${slot}A", 32, guestAffinity)
        if (taskAffinity.isNullOrEmpty()) return pick("GuestNoAffinityTaskActivityStub\$P${slot}A", 4, null)
        if (taskAffinity == entryAffinity) return pick("GuestSingleTaskActivityStub\$P${slot}A", 8, guestAffinity)
        // Each other affinity of the guest keeps its own group of separate-task stubs.
        val key = "task-affinity:$taskAffinity"
        val known = persistedAffinities[key]
        val group = known ?: (0 until 4).map(Int::toString).firstOrNull { it !in persistedAffinities.values }
            ?: throw IllegalStateException("No free task affinity group in slot $slot")
        return pick("GuestSeparateTaskActivityStub\$P${slot}G${group}A", 4, "$guestAffinity.separate$group",
            if (known == null) key else null, if (known == null) group else null)
    }
}
