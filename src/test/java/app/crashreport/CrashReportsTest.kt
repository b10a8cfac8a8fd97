/*
 * Robolectric tests of the crash report store. Each change goes through ReportStateStore.mutate
 * with one update object, and the tests then read back the JSON state file and the report files
 * kept beside it. They cover consent epochs, Java crashes and exit records stored without
 * duplicates, launch failures, the bounded credential history, pending deletion, stopped uploads
 * and the checks DiagnosticsClient makes before it connects.
 */
package app.crashreport

import android.app.ApplicationExitInfo
import app.backup.ManualReportDeleter
import com.dorvono.app.DorvoNoApplication
import com.dorvono.lightengine.AutomaticDiagnosticBoundary
import com.dorvono.lightengine.LightCloneEngine
import host.keystore.AndroidKeyStoreStandIn
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class CrashReportsTest {
    private lateinit var app: DorvoNoApplication
    private lateinit var directory: File

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as DorvoNoApplication
        // The state file and the stored reports share this directory, and state() and reports()
        // below read both from it.
        directory = ReportStateStore.stateDir(app)
        AndroidKeyStoreStandIn.install()
        // Robolectric reports pid 0; a device never does.
        org.robolectric.shadows.ShadowProcess.setPid(4242)
    }

    private fun state() = ReportStateStore.readState(File(directory, "state"))
    private fun reports() = ReportStateStore.listReports(directory)

    @Test
    fun consentOnStartsAnEpochAndOffDeletesLocalReports() {
        // Turning reports on records an epoch and a positive since time; while reports are on, one
        // crash record yields one report file.
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        val on = state()
        assertTrue(ReportStateStore.isEnabled(on))
        assertTrue(on.getLong("since") > 0)
        ReportStateStore.mutate(app, CrashRecordUpdate(System.currentTimeMillis(), RuntimeException("x"), "TEST", app, "java_crash", null))
        assertEquals(1, reports().size)

        // Turning reports off starts a new epoch, keeps the first since time and deletes the
        // report files already stored.
        ReportStateStore.mutate(app, ConsentUpdate(false, true))
        val off = state()
        assertFalse(ReportStateStore.isEnabled(off))
        assertNotEquals(on.getString("epoch"), off.getString("epoch"))
        assertEquals(on.getLong("since"), off.getLong("since"))
        assertTrue(reports().isEmpty())
        // Enabling again clears the receipts of the earlier epoch.
        ReportStateStore.mutate(app, ConsentUpdate(false, true).let { ConsentUpdate(true, false) })
        assertFalse(state().has("exits_seen"))
    }

    @Test
    fun applicationStartInstallsCrashCaptureAndJavaCrashIsStoredOnce() {
        // The application installs both hooks at start, before this test enables reports, and the
        // process hash is 64 lowercase hex characters.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is UncaughtCrashHandler)
        assertTrue(AutomaticDiagnosticBoundary.sink is FailureReporter)
        assertTrue(ReportStateStore.processHash.matches(Regex("[a-f0-9]{64}")))
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        var handedOn: Throwable? = null
        val crash = IllegalStateException("boom")
        val crashedAt = System.currentTimeMillis()
        // The handler stores one report and one Java receipt, then passes the same throwable to
        // the handler given as its second argument.
        UncaughtCrashHandler(app) { _, t -> handedOn = t }.uncaughtException(Thread.currentThread(), crash)
        assertEquals(crash, handedOn)
        assertEquals(1, reports().size)
        assertEquals(1, state().getJSONArray("java_receipts").length())

        // An exit record with this pid and process name, 500 ms after the crash, is noted in
        // exits_seen but adds no second report.
        val exit = ApplicationExitInfoBuilder.newBuilder()
            .setPid(android.os.Process.myPid())
            .setProcessName(android.app.Application.getProcessName())
            .setReason(ApplicationExitInfo.REASON_CRASH)
            .setTimestamp(crashedAt + 500)
            .build()
        val update = ExitRecordUpdate(exit.timestamp, 0L, exit, exit.reason, app, "java_crash", "APPLICATION_EXIT")
        ReportStateStore.mutate(app, update)
        assertEquals(1, reports().size)
        assertEquals(1, state().getJSONArray("exits_seen").length())
        // The same exit is not looked at twice.
        ReportStateStore.mutate(app, update)
        assertEquals(1, state().getJSONArray("exits_seen").length())

        // A crash of another process is reported.
        val other = ApplicationExitInfoBuilder.newBuilder().setPid(android.os.Process.myPid() + 1)
            .setProcessName(android.app.Application.getProcessName()).setReason(ApplicationExitInfo.REASON_CRASH)
            .setTimestamp(crashedAt + 600).build()
        // This exit has a pid one higher and comes 600 ms after the crash, so it is stored as a
        // second report.
        ReportStateStore.mutate(app, ExitRecordUpdate(other.timestamp, 0L, other, other.reason, app, "java_crash", "APPLICATION_EXIT"))
        assertEquals(2, reports().size)
    }

    @Test
    fun launchFailureReachesAStoredReport() {
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        // A launch of a package that is not installed fails; with reports on, that failure is
        // stored as a startup_failure report naming the package and is counted in
        // startup_failures.
        assertTrue(LightCloneEngine(app).launch("com.example.missing").isFailure)
        val report = JSONObject(reports().single().readText())
        assertEquals("startup_failure", report.getString("kind"))
        assertEquals("GUEST_LAUNCH_FAILED", report.getString("source"))
        assertEquals("com.example.missing", report.getString("detail"))
        assertEquals(1, state().getInt("startup_failures"))
    }

    @Test
    fun nothingIsStoredWhileReportsAreOff() {
        // No consent update runs in this test, so mutate answers false for a crash record and
        // writes no report.
        assertEquals(false, ReportStateStore.mutate(app, CrashRecordUpdate(System.currentTimeMillis(), RuntimeException(), "TEST", app, "java_crash", null)))
        assertTrue(reports().isEmpty())
    }

    /**
     * Builds one history entry whose token is n written as 64 hex digits, so n = 15 gives 63 zeros
     * followed by f.
     */
    private fun token(n: Int, expires: Long) = JSONObject().put("upload_token", "%064x".format(n)).put("expires_at", expires)

    @Test
    fun credentialHistoryMergesAndIsBounded() {
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        // The session carries the epoch that is currently stored, so the credential updates below
        // are accepted.
        val session = ReportSession(state().getString("epoch"), false, null)
        // The expiry is one hour ahead, in Unix seconds.
        val future = System.currentTimeMillis() / 1000 + 3600
        // Sixteen distinct tokens merge into one history of sixteen, and the last one merged, n =
        // 15, becomes active.
        for (n in 0 until 16) {
            ReportStateStore.mutate(app, CredentialUpdate(JSONObject().put("history", JSONArray().put(token(n, future))), session))
        }
        val stored = JSONObject(ReportStateStore.decrypt(state().getString("credential")))
        assertEquals(16, stored.getJSONArray("history").length())
        assertEquals("%064x".format(15), stored.getString("active"))
        // A token already held is no new entry; a seventeenth is refused.
        ReportStateStore.mutate(app, CredentialUpdate(JSONObject().put("history", JSONArray().put(token(3, future))), session))
        assertThrows(IOException::class.java) {
            ReportStateStore.mutate(app, CredentialUpdate(JSONObject().put("history", JSONArray().put(token(99, future))), session))
        }
        // A stale session may not replace the credential.
        assertThrows(InterruptedIOException::class.java) {
            // The session epoch old differs from the stored epoch, and the store reports this as
            // InterruptedIOException rather than a plain IOException.
            ReportStateStore.mutate(app, CredentialUpdate(ReportSession("old", false, null), JSONObject()))
        }
    }

    @Test
    fun deletionConfirmActsOnlyForThePendingEpoch() {
        ReportStateStore.mutate(app, ConsentUpdate(false, true))
        // delete_pending and a credential are written straight into the state file while reports
        // are off, which sets up a pending deletion.
        ReportStateStore.writeState(directory, state().put("delete_pending", true).put("credential", "x"))
        val epoch = state().getString("epoch")
        // With 1 as its second argument the call answers true, but the deletion stays pending, as
        // the refused ConsentUpdate on the next line shows.
        assertEquals(true, ReportStateStore.mutate(app, DeletionConfirmUpdate(ReportSession(epoch, true, null), 1)))
        assertThrows(IOException::class.java) { ReportStateStore.mutate(app, ConsentUpdate(true, true)) }
        // A stale epoch leaves the flag untouched; the current epoch with 0 clears the flag and
        // drops the stored credential.
        ReportStateStore.mutate(app, DeletionConfirmUpdate(ReportSession("stale", true, null), 0))
        assertTrue(state().getBoolean("delete_pending"))
        ReportStateStore.mutate(app, DeletionConfirmUpdate(ReportSession(epoch, true, null), 0))
        assertFalse(state().getBoolean("delete_pending"))
        assertFalse(state().has("credential"))
    }

    @Test
    fun reportStoppedRemovesTheReportOfTheCurrentEpochOnly() {
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        ReportStateStore.mutate(app, CrashRecordUpdate(System.currentTimeMillis(), RuntimeException(), "TEST", app, "java_crash", null))
        val report = reports().single()
        // A stop for a session of another epoch leaves the report file in place; a stop for the
        // current epoch deletes it and writes the HTTP code into status.
        ReportStateStore.mutate(app, ReportStoppedUpdate(ReportSession("stale", false, report), 403))
        assertTrue(report.exists())
        ReportStateStore.mutate(app, ReportStoppedUpdate(ReportSession(state().getString("epoch"), false, report), 403))
        assertFalse(report.exists())
        assertTrue(state().getString("status").contains("HTTP 403"))
    }

    @Test
    fun manualDeletionMarksDeletionPendingAndRemovesLocalReports() {
        ReportStateStore.mutate(app, ConsentUpdate(true, true))
        ReportStateStore.mutate(app, CrashRecordUpdate(System.currentTimeMillis(), RuntimeException(), "TEST", app, "java_crash", null))
        val activity = org.robolectric.Robolectric.buildActivity(com.dorvono.app.MainActivity::class.java).setup().get()
        // Deleting from the screen returns true, removes the local reports and raises generation
        // to 1.
        assertTrue(ManualReportDeleter.deleteOnConnect(activity))
        assertTrue(reports().isEmpty())
        assertEquals(1, state().getInt("generation"))
        // Reports cannot be turned on again while the deletion is pending.
        ReportStateStore.mutate(app, ConsentUpdate(false, true))
        assertThrows(IOException::class.java) { ReportStateStore.mutate(app, ConsentUpdate(true, true)) }
    }

    @Test
    fun diagnosticsClientRefusesBeforeAnyConnection() {
        val ok = AtomicBoolean(false)
        // Returns the message of the IOException that request must throw; cancelled defaults to
        // the unset flag ok.
        fun refusal(path: String, token: String?, cancelled: AtomicBoolean = ok) =
            assertThrows(IOException::class.java) { DiagnosticsClient.request(app, cancelled, path, null, token) }.message
        // A path containing .., the credential ABC and a set cancel flag are each refused with
        // their own message. With a clean path, 64 hex characters and an unset flag, the call gets
        // as far as finding no job network.
        assertEquals("Invalid path", refusal("config/../x", null))
        assertEquals("Invalid credential", refusal("config", "ABC"))
        assertEquals("Upload stopped", refusal("config", null, AtomicBoolean(true)))
        assertEquals("Job network unavailable", refusal("config", "a".repeat(64)))
    }
}
