/*
 * Searches the host's app tasks for one whose base component is the given stub, and moves that
 * task to the front.
 */
package com.dorvono.lightengine

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context

object GuestTaskResumeBoundary {
    /** Brings the task rooted at hostComponent to the front; false when there is none. */
    fun resume(context: Context, packageName: String, hostComponent: ComponentName): Boolean {
        val task = context.getSystemService(ActivityManager::class.java)?.appTasks.orEmpty().firstOrNull {
            // Unreadable tasks are skipped. Untagged tasks match on component alone, while tasks
            // tagged for another guest never match.
            val info = runCatching { it.taskInfo }.getOrNull() ?: return@firstOrNull false
            (info.baseIntent.component ?: info.baseActivity) == hostComponent &&
                info.baseIntent.getStringExtra("dorvono.lightengine.extra.GUEST_PACKAGE").let { it == null || it == packageName }
        } ?: return false
        task.moveToFront()
        return true
    }
}
