import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.dorvono.lightengine.LightVirtualContainer
import java.io.File
import java.io.IOException
import java.util.UUID
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

/** Backups of clones and the dialog helpers that go with them. */
object CloneCatalog {
    /** How a backup names its clone to the user. */
    class Entry(val label: String)

    /** What a backup holds: its one package and its categories. */
    class BackupContents(val packageName: String, val categories: List<String>)

    /**
     * Writes the container of the clone [source] as an encrypted ZIP in the DorvoNoBackup folder
     * format: DorvoNoBackup/<category>/<package>/... for apk, internal, external, obb and media.
     * A null [tree] saves it to Downloads as [target]; otherwise it goes to that document.
     */
    class BackupTask(
        private val activity: Activity,
        private val source: String,
        private val target: String,
        private val extra: Entry,
        private val tree: Uri?,
    ) {
        fun run(): Result<Uri> = runCatching {
            val container = LightVirtualContainer(activity, source)
            if (!container.apkFile.isFile) throw IOException("${extra.label} has no clone to back up.")
            val temp = File(activity.cacheDir, "backup_${UUID.randomUUID()}.zip")
            try {
                ZipFile(temp, PASSWORD.toCharArray()).use { zip ->
                    fun add(file: File, category: String, path: String) = zip.addFile(file, ZipParameters().apply {
                        isEncryptFiles = true
                        encryptionMethod = EncryptionMethod.AES
                        fileNameInZip = "DorvoNoBackup/$category/$source/$path"
                    })
                    container.allApkFiles().filter(File::isFile).forEach { add(it, "apk", it.name) }
                    for (dir in container.dataDirs()) {
                        dir.walkTopDown().filter(File::isFile).forEach { add(it, dir.name, it.relativeTo(dir).invariantSeparatorsPath) }
                    }
                }
                val uri = tree ?: downloads()
                try {
                    val output = activity.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("Could not write the backup.")
                    output.use { out -> temp.inputStream().use { it.copyTo(out) } }
                } catch (e: Exception) {
                    // A Downloads entry made here is removed here; runBackup removes a chosen document.
                    if (tree == null) runCatching { activity.contentResolver.delete(uri, null, null) }
                    throw e
                }
                uri
            } finally {
                temp.delete()
            }
        }

        private fun downloads(): Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, target)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
            }
            activity.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("Could not create the backup in Downloads.")
        } else {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
            Uri.fromFile(File(dir, target))
        }
    }

    /** A dialog button that copies [text] to the clipboard; [kind] 0 labels it as diagnostics. */
    class CopyClickListener(private val activity: Activity, private val text: String, private val kind: Int) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val label = if (kind == 0) "DorvoNo diagnostics" else "DorvoNo"
            activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(label, text))
            Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show()
        }
    }

    /** The password that BackupDiagnosticsLambda reads backups back with. */
    private const val PASSWORD = "BACKUP_ZIP_PASSWORD"
}
