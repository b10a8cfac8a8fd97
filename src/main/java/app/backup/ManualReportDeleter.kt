package app.backup

import android.util.AtomicFile
import app.crashreport.ReportStateStore
import com.dorvono.app.MainActivity
import java.io.File

internal object ManualReportDeleter {
    fun deleteOnConnect(activity: MainActivity): Boolean {
        val context = activity.applicationContext
        // Locks on the ReportStateStore class so the state update and the file deletions run as
        // one step.
        return synchronized(ReportStateStore::class.java) {
            try {
                val state = ReportStateStore.readState(File(ReportStateStore.stateDir(context), "state"))
                // A missing generation reads as 0, so the first deletion stores 1.
                state
                    .put("delete_pending", true)
                    .put("generation", state.optInt("generation") + 1)
                    .put("status", "Deleting manual reports when connected…")
                // The state is saved before any file is removed, so a later exception leaves
                // delete_pending set and returns false.
                ReportStateStore.writeState(ReportStateStore.stateDir(context), state)
                ReportStateStore.reportFiles(context).forEach { AtomicFile(it).delete() }
                ReportStateStore.clearReports(context)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
