/*
 * Robolectric tests of clone backups, backup inspection, the diagnostics dialog, diagnostic launch
 * and launch evidence export, all driven through MainActivity's menus, sheets and dialogs.
 * FolderProvider serves the Downloads collection under the authority media and chosen documents
 * under docs, each backed by its own temporary directory, so the tests can check the written files
 * directly. Setup installs and clones com.example.guest before the screen starts, and answer
 * replies to the document requests the screen makes.
 */
package com.dorvono.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.dorvono.lightengine.GuestActivityRuntime
import com.dorvono.lightengine.LightCloneEngine
import java.io.File
import java.nio.file.Files
import manifest.BackupEntries
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Downloads (authority "media") and a document folder (authority "docs"), as the device's providers hold them. */
class FolderProvider : ContentProvider() {
    /**
     * Each provider instance gets a fresh temporary directory, and every method maps a URI to a
     * file there by its last path segment.
     */
    val dir: File = Files.createTempDirectory("provider").toFile()

    override fun onCreate() = true
    /**
     * Creates an empty file named by DISPLAY_NAME and returns the URI with that name appended, so
     * openFile and delete on the returned URI reach the same file.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).also { File(dir, it).createNewFile() })

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // DocumentsContract.deleteDocument reaches the provider as this call, with the document
        // URI in EXTRA_URI.
        if (method == "android:deleteDocument") File(dir, extras!!.getParcelable(DocumentsContract.EXTRA_URI, Uri::class.java)!!.lastPathSegment!!).delete()
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = if (File(dir, uri.lastPathSegment!!).delete()) 1 else 0
    /**
     * Queries return no cursor, so no metadata is available for any URI.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class BackupDiagnosticsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val guest = "com.example.guest"
    private lateinit var downloads: FolderProvider
    private lateinit var docs: FolderProvider
    private lateinit var activity: MainActivity

    @Before
    fun cloneAndStart() {
        TestHost.install(app)
        LightCloneEngine(app).clone(guest).getOrThrow()
        downloads = Robolectric.setupContentProvider(FolderProvider::class.java, "media")
        docs = Robolectric.setupContentProvider(FolderProvider::class.java, "docs")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Dismisses the dialog shown at first start, if there is one, so the dialogs found later
        // are the ones these tests open.
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    /**
     * Opens manage mode, taps the first clone and picks the advanced action of its sheet.
     */
    private fun openBackupDialog() {
        activity.requireViewById<View>(R.id.manageAppsButton).performClick()
        activity.requireViewById<android.view.ViewGroup>(R.id.clonedApps).getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.actionAdvanced).performClick()
    }

    /** Answers the document request the screen has just made with [uri]. */
    private fun answer(action: String, uri: Uri) {
        var request: ShadowActivity.IntentForResult? = null
        // Polls until the activity has started an activity for result, keeping that request so its
        // action can be checked and answered.
        TestHost.waitFor { shadowOf(activity).nextStartedActivityForResult?.also { request = it } != null }
        assertEquals(action, request!!.intent.action)
        shadowOf(activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun lastDialogMessage() = ShadowAlertDialog.getLatestAlertDialog().requireViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun backupToDownloadsAndToADocumentReadsBackWhenInspected() {
        // A file under internal/files of the container comes back in the ZIP as
        // DorvoNoBackup/internal/com.example.guest/files/notes.txt.
        File(activity.engine.container(guest).rootForInternalUse(), "internal/files/notes.txt").apply { parentFile!!.mkdirs(); writeText("kept") }
        openBackupDialog()
        // Clicking the dialog's own view saves the backup, which lands in downloads.dir.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view.performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "Backup saved to Downloads" }
        val saved = downloads.dir.listFiles()!!.single()
        assertTrue(saved.name.startsWith("DorvoNoBackup-$guest-"))
        // The ZIP is password-protected and holds only the base APK and the written file, each
        // under its category and the package name.
        val zip = ZipFile(saved, "BACKUP_ZIP_PASSWORD".toCharArray())
        assertTrue(zip.isEncrypted)
        assertEquals(setOf("DorvoNoBackup/apk/$guest/base.apk", "DorvoNoBackup/internal/$guest/files/notes.txt"),
            zip.fileHeaders.map { it.fileName }.toSet())
        zip.extractFile("DorvoNoBackup/internal/$guest/files/notes.txt", docs.dir.path, "notes.txt")
        assertEquals("kept", File(docs.dir, "notes.txt").readText())

        openBackupDialog()
        // The neutral button asks for a document to create, and the answer is chosen.zip in docs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        File(docs.dir, "chosen.zip").createNewFile()
        answer(Intent.ACTION_CREATE_DOCUMENT, Uri.parse("content://docs/chosen.zip"))
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "Backup saved" }
        assertTrue(File(docs.dir, "chosen.zip").length() > 0)

        TestHost.chooseMenu(activity, "Inspect a backup")
        answer(Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://docs/chosen.zip"))
        TestHost.waitFor { runCatching { lastDialogMessage() }.getOrNull()?.startsWith("Package") == true }
        // Contains lists internal before apk, which is the same category order that
        // BackupEntries.summarize returns.
        assertEquals("Package: $guest\nContains: internal, apk", lastDialogMessage())
    }

    private fun status() = activity.requireViewById<TextView>(R.id.clonedStatus).text.toString()

    @Test
    fun aFailedBackupRemovesItsDocumentAndAFileThatIsNoZipIsRefused() {
        val clones = dialogAfter("Back up a clone") { TestHost.chooseMenu(activity, "Back up a clone") }
        shadowOf(clones).clickOnItem(0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The clone goes while its document is being chosen.
        activity.engine.remove(guest).getOrThrow()
        File(docs.dir, "partial.zip").createNewFile()
        answer(Intent.ACTION_CREATE_DOCUMENT, Uri.parse("content://docs/partial.zip"))
        // The backup fails with a status naming the missing clone, and the partial.zip it was
        // given is deleted again.
        TestHost.waitFor { status().endsWith("has no clone to back up.") }
        assertFalse(File(docs.dir, "partial.zip").exists())

        // A text file passed to Inspect is refused with the invalid ZIP status.
        File(docs.dir, "notes.zip").writeText("not a zip")
        TestHost.chooseMenu(activity, "Inspect a backup")
        answer(Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://docs/notes.zip"))
        TestHost.waitFor { status() == "This is not a valid ZIP backup." }
    }

    @Test
    fun backupEntriesNeedOneSafePackageFolderInAKnownCategory() {
        // DorvoNoBackup/ has no category and is skipped. The other two entries name a.b, the
        // second after skipping .dorvono-fallback, and the categories come back in list order,
        // external before obb.
        assertEquals(Pair("a.b", listOf("external", "obb")), BackupEntries.summarize(listOf("DorvoNoBackup/",
            "DorvoNoBackup/obb/a.b/x", "DorvoNoBackup/external/.dorvono-fallback/a.b/y")))
        // Each failing list is checked against part of its IOException message; DorvoNoBackup/apk/
        // names no package, so nothing is found at all.
        for ((entries, message) in listOf(
            listOf("DorvoNoBackup/internal/a.b/x", "DorvoNoBackup/obb/c.d/y") to "multiple package names",
            listOf("Backup/internal/a.b/x") to "top level",
            listOf("DorvoNoBackup/cache/a.b/x") to "Unknown backup category",
            listOf("DorvoNoBackup/internal/../a.b") to "Unsafe",
            listOf("DorvoNoBackup/apk/") to "No category/package",
        )) {
            assertTrue(message, runCatching { BackupEntries.summarize(entries) }.exceptionOrNull()!!.message!!.contains(message))
        }
    }

    /** Waits for a new dialog titled [title] after [action]. */
    private fun dialogAfter(title: String, action: () -> Unit): android.app.AlertDialog {
        // The earlier latest dialog is kept by identity, so a dialog that is already showing with
        // the same title does not end the wait.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        action()
        TestHost.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it !== before && shadowOf(it).title == title } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun diagnosticsShowTheSelfCheckAndCopyIt() {
        val dialog = dialogAfter("Dependency Contract Diagnostics") { TestHost.chooseMenu(activity, "Diagnostics") }
        val text = (shadowOf(dialog).view as TextView).text.toString()
        // The dialog shows exactly the self-check lines, every one of them passing, and the
        // positive button copies that text to the clipboard.
        assertEquals(GuestActivityRuntime.diagnosticSelfCheck(app).joinToString("\n"), text)
        assertTrue(text, text.lines().all { it.startsWith("PASS ") })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "Copied" }
        assertEquals(text, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun diagnosticLaunchListsTheMostRecentClonesFirst() {
        val other = "com.example.other"
        TestHost.install(app, other, "other.apk")
        activity.engine.clone(other).getOrThrow()
        fun listed() = dialogAfter("Diagnostic launch") { TestHost.chooseMenu(activity, "Diagnostic launch") }
        var dialog = listed()
        // Before any diagnostic launch, guest is listed first. Choosing the second item moves that
        // clone to the top, and the last choice starts a GuestLaunchLoadingStubs activity.
        assertEquals(listOf(guest, other), shadowOf(dialog).items.map(CharSequence::toString))
        shadowOf(dialog).clickOnItem(1)
        dialog = listed()
        assertEquals(listOf(other, guest), shadowOf(dialog).items.map(CharSequence::toString))
        shadowOf(dialog).clickOnItem(1)
        assertEquals(listOf(guest, other), shadowOf(listed()).items.map(CharSequence::toString))
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.contains("GuestLaunchLoadingStubs"))
    }

    @Test
    fun evidenceExportIsNamedByTimeAndAClashKeepsTheEarlierFile() {
        // Launching first gives the evidence a launch session to include under
        // lightengine-diagnostics/launch-sessions/.
        activity.engine.launch(guest).getOrThrow()
        val dialog = dialogAfter("Launch evidence saved") { TestHost.chooseMenu(activity, "Export launch evidence") }
        val saved = File(dialog.requireViewById<TextView>(android.R.id.message).text.toString())
        // The export goes to cacheDir/boundary-evidence, named SampleApp-boundary-evidence
        // followed by digits, and its path is the dialog's message.
        assertEquals(File(app.cacheDir, "boundary-evidence"), saved.parentFile)
        assertTrue(saved.name, Regex("SampleApp-boundary-evidence-\\d+\\.zip").matches(saved.name))
        assertTrue(ZipFile(saved).fileHeaders.any { it.fileName.startsWith("lightengine-diagnostics/launch-sessions/") })
        // A clash: each name that the next export may take in the coming ten seconds is taken.
        val now = System.currentTimeMillis()
        // now to now + 10_000 inclusive makes 10,001 files.
        for (time in now..now + 10_000) File(saved.parentFile, "SampleApp-boundary-evidence-$time.zip").writeText("earlier")
        TestHost.chooseMenu(activity, "Export launch evidence")
        TestHost.waitFor { status().contains("already exists") }
        val files = saved.parentFile!!.listFiles()!!
        // 10,001 earlier files plus the first export make 10,002, so the clashing export writes no
        // file and overwrites none.
        assertEquals(10_002, files.size)
        assertTrue(files.all { it == saved || it.readText() == "earlier" })
    }
}
