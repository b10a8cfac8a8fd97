package com.dorvono.lightengine

object GuestActivityProcesses {
    /** A process name as the platform reads it: none means the package's own, ":x" is private. */
    fun application(packageName: String, processName: String?): String = when {
        processName.isNullOrEmpty() -> packageName
        processName.startsWith(":") -> packageName + processName
        else -> processName
    }

    fun same(packageName: String, applicationProcess: String?, componentProcess: String?): Boolean =
        application(packageName, applicationProcess) ==
            application(packageName, componentProcess ?: applicationProcess)
}
