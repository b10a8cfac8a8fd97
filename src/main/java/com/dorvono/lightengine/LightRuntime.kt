package com.dorvono.lightengine

import android.content.ComponentName
import android.content.Context

/** What a launch needs in place before it dispatches: the evidence folder and the stub grid. */
object LightRuntime {
    fun install(context: Context): Result<Unit> = runCatching {
        GuestDiagnosticSessionBoundary.evidenceRoot(context).mkdirs()
        // A host without the loading stubs in its manifest cannot dispatch any guest.
        context.packageManager.getActivityInfo(
            ComponentName(context.packageName, "com.dorvono.lightengine.GuestLaunchLoadingStubs\$P0"), 0
        )
        Unit
    }
}
