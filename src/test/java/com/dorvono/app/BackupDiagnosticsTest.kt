package com.dorvono.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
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
    val dir: File = Files.createTempDirectory("provider").toFile()

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).also { File(dir, it).createNewFile() })

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "android:deleteDocument") File(dir, extras!!.getParcelable(DocumentsContract.EXTRA_URI, Uri::class.java)!!.lastPathSegment!!).delete()
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = if (File(dir, uri.lastPathSegment!!).delete()) 1 else 0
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
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    private fun openBackupDialog() {
        activity.requireViewById<View>(R.id.manageAppsButton).performClick()
        activity.requireViewById<android.view.ViewGroup>(R.id.clonedApps).getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.actionAdvanced).performClick()
    }

    /** Answers the document request the screen has just made with [uri]. */
    private fun answer(action: String, uri: Uri) {
        var request: ShadowActivity.IntentForResult? = null
        TestHost.waitFor { shadowOf(activity).nextStartedActivityForResult?.also { request = it } != null }
        assertEquals(action, request!!.intent.action)
        shadowOf(activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun lastDialogMessage() = ShadowAlertDialog.getLatestAlertDialog().requireViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun backupToDownloadsAndToADocumentReadsBackWhenInspected() {
        File(activity.engine.container(guest).rootForInternalUse(), "internal/files/notes.txt").apply { parentFile!!.mkdirs(); writeText("kept") }
        openBackupDialog()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view.performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "Backup saved to Downloads" }
        val saved = downloads.dir.listFiles()!!.single()
        assertTrue(saved.name.startsWith("DorvoNoBackup-$guest-"))
        val zip = ZipFile(saved, "BACKUP_ZIP_PASSWORD".toCharArray())
        assertTrue(zip.isEncrypted)
        assertEquals(setOf("DorvoNoBackup/apk/$guest/base.apk", "DorvoNoBackup/internal/$guest/files/notes.txt"),
            zip.fileHeaders.map { it.fileName }.toSet())
        zip.extractFile("DorvoNoBackup/internal/$guest/files/notes.txt", docs.dir.path, "notes.txt")
        assertEquals("kept", File(docs.dir, "notes.txt").readText())

        openBackupDialog()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        File(docs.dir, "chosen.zip").createNewFile()
        answer(Intent.ACTION_CREATE_DOCUMENT, Uri.parse("content://docs/chosen.zip"))
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "Backup saved" }
        assertTrue(File(docs.dir, "chosen.zip").length() > 0)

        TestHost.chooseMenu(activity, "Inspect a backup")
        answer(Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://docs/chosen.zip"))
        TestHost.waitFor { runCatching { lastDialogMessage() }.getOrNull()?.startsWith("Package") == true }
        assertEquals("Package: $guest\nContains: internal, apk", lastDialogMessage())
    }
}
