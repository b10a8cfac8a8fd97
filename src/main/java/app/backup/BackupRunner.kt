/*
 * Runs a backup off the main thread while progress is shown, then reports the outcome with a toast
 * on success or an error message on failure, hiding progress in every case.
 */
package app.backup

import android.net.Uri
import android.provider.DocumentsContract
import android.widget.Toast
import CloneCatalog.BackupTask
import CloneCatalog.Entry
import com.dorvono.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.runBackup(source: String, target: String, extra: Entry, tree: Uri?) {
    showProgress("Creating backup…")
    try {
        // The task runs on the IO dispatcher; the call resumes on the caller's context, so the
        // toast and error UI below run there.
        val result: Result<Uri> = withContext(Dispatchers.IO) {
            BackupTask(this@runBackup, source, target, extra, tree).run()
        }
        // A null tree selects the Downloads wording on success and skips deletion on failure, so
        // no extra note is appended.
        result.fold(
            onSuccess = { Toast.makeText(this, if (tree == null) "Backup saved to Downloads" else "Backup saved", Toast.LENGTH_LONG).show() },
            onFailure = {
                // Try to remove a partially written document before reporting the failure
                val deleted = tree == null || runCatching { DocumentsContract.deleteDocument(contentResolver, tree) }.getOrDefault(false)
                showError((it.message ?: "Backup failed") + if (deleted) "" else " A partial backup document may remain at the chosen location.")
            }
        )
    } finally { hideProgress() }
}
