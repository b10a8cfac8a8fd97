/*
 * Sets up crash handling as the process starts. It stores a digest of the process name and puts an
 * UncaughtCrashHandler in front of the previous default handler. It hands a FailureReporter to
 * AutomaticDiagnosticBoundary and, on Android 11 and later, turns recent process exits into
 * reports.
 */
package com.dorvono.app

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.os.Build
import android.util.Log
import app.crashreport.ExitRecordUpdate
import app.crashreport.FailureReporter
import app.crashreport.ReportStateStore
import app.crashreport.UncaughtCrashHandler
import com.dorvono.lightengine.AutomaticDiagnosticBoundary
import support.Digests

class DorvoNoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // A null or empty process name leaves processHash empty and is not hashed.
        ReportStateStore.processHash = getProcessName()?.takeIf { it.isNotEmpty() }?.let(Digests::hexDigest).orEmpty()
        Thread.setDefaultUncaughtExceptionHandler(
            UncaughtCrashHandler(this, Thread.getDefaultUncaughtExceptionHandler())
        )
        AutomaticDiagnosticBoundary.sink = FailureReporter(this, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) recordExits()
    }

    /** Turns this app's recorded process exits into reports; each exit is stored at most once. */
    private fun recordExits() {
        runCatching {
            val installed = packageManager.getPackageInfo(packageName, 0).firstInstallTime
            // pid 0 asks for exits of any process of this package, at most the 16 most recent.
            val exits = getSystemService(ActivityManager::class.java)!!
                .getHistoricalProcessExitReasons(packageName, 0, 16)
            for (exit in exits) {
                // Only crashes, native crashes and ANRs are recorded; continue skips every other
                // reason.
                val type = when (exit.reason) {
                    ApplicationExitInfo.REASON_CRASH -> "java_crash"
                    ApplicationExitInfo.REASON_CRASH_NATIVE -> "native_crash"
                    ApplicationExitInfo.REASON_ANR -> "anr"
                    else -> continue
                }
                // Each exit goes through mutate, so it is handled under the store's lock.
                ReportStateStore.mutate(this, ExitRecordUpdate(exit.timestamp, installed, exit, exit.reason,
                    this, type, exit.description ?: "APPLICATION_EXIT"))
            }
        }.onFailure { Log.w("DorvoNo", "Exit records unavailable", it) }
    }
}
