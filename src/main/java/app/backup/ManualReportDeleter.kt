package app.backup

import android.util.AtomicFile
import app.crashreport.CrashReportStore
import com.dorvono.app.MainActivity
import java.io.File

internal object ManualReportDeleter {
    fun deleteOnConnect(activity: MainActivity): Boolean {
        val context = activity.applicationContext
        // Locks on the CrashReportStore class so the state update and the file deletions run as
        // one step.
        return synchronized(CrashReportStore::class.java) {
            try {
                val state = CrashReportStore.readState(File(CrashReportStore.stateDir(context), "state"))
                // A missing generation reads as 0, so the first deletion stores 1.
                state
                    .put("deleting", true)
                    .put("generation", state.optInt("generation") + 1)
                    .put("status", "Deleting manual reports when connected…")
                // The state is saved before any file is removed, so a later exception leaves
                // deleting set and returns false.
                CrashReportStore.writeState(File(CrashReportStore.stateDir(context), "state"), state)
                CrashReportStore.reportFiles(context).forEach { AtomicFile(it).delete() }
                CrashReportStore.clearReports(context)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
