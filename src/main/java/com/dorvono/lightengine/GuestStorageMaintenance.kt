/*
 * Stops a guest before deleting its files. It finishes tasks tagged with the guest's package and
 * kills its slot process. It then removes either the two cache folders or every data folder of the
 * container.
 */
package com.dorvono.lightengine

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.File

object GuestStorageMaintenance {
    /** Finishes the guest's tasks and ends its slot process. */
    fun stopOwnedGuest(context: Context, packageName: String) {
        val activityManager = context.getSystemService(ActivityManager::class.java) ?: return
        activityManager.appTasks.orEmpty().forEach { task ->
            val guest = runCatching { task.taskInfo.baseIntent.getStringExtra("dorvono.lightengine.extra.GUEST_PACKAGE") }.getOrNull()
            if (guest == packageName) task.finishAndRemoveTask()
        }
        // A guest without a slot has no process to kill, so the method returns after finishing
        // tasks.
        val slot = runCatching { GuestProcessRegistry.requireOwner(context, packageName) }.getOrNull() ?: return
        activityManager.runningAppProcesses.orEmpty()
            .filter { it.processName == "${context.packageName}:dorvono_guest$slot" }
            .forEach { Process.killProcess(it.pid) }
    }

    /** Removes the guest's cache, or with allData all it stored; its APK snapshots stay. */
    fun clear(context: Context, packageName: String, allData: Boolean) {
        stopOwnedGuest(context, packageName)
        val container = LightVirtualContainer(context, packageName)
        val root = container.rootForInternalUse()
        val targets = if (allData) container.dataDirs()
        else listOf(File(root, "internal/cache"), File(root, "external/cache"))
        // A folder that is already missing counts as cleared; a failed delete throws, possibly
        // after earlier targets were removed.
        targets.forEach { check(!it.exists() || it.deleteRecursively()) { "Could not clear ${it.name}" } }
    }
}
