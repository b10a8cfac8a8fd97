package com.dorvono.lightengine

/** The registered guests whose task calls are traced, with the context each traces into. */
class GuestTaskTraceTargets<T> {
    class Target<T>(val guest: String, val context: T)

    @Volatile
    private var targets: List<Target<T>> = emptyList()

    fun publish(contexts: Map<String, T>) {
        targets = contexts.map { (guest, context) -> Target(guest, context) }
    }

    fun forMethod(method: String): List<Target<T>> =
        if (method in TASK_METHODS) targets else emptyList()

    private companion object {
        val TASK_METHODS = setOf("getAppTasks", "getTasks", "getRecentTasks", "moveTaskToFront",
            "finishAndRemoveTask", "moveActivityTaskToBack")
    }
}
