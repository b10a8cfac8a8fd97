/*
 * Runs one of eight suspend-lambda bodies, chosen by kind: a null check on a channel element, two
 * map edits done through a builder, moving an evidence file into the cache, reading a picked ZIP
 * backup, showing a diagnostics dialog, listing cloned packages with labels and icons, and running
 * a blocking block that can be interrupted. invoke first calls create to get a fresh instance for
 * the same kind, then runs invokeSuspend on it with a unit result. argument holds the captured
 * input, and value holds either the lambda's first parameter or the MainActivity, so each branch
 * casts both fields to the types its kind expects.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.backup

import CloneCatalog.BackupContents
import CloneCatalog.CopyClickListener
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.TextView
import com.dorvono.app.MainActivity
import com.dorvono.lightengine.ManualDiagnosticEvidence
import com.google.android.gms.internal.ads.wy0
import com.google.android.gms.internal.ads.xy0
import com.google.android.gms.internal.ads.yy0
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.Collections
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.runInterruptibleInExpectedContext
import manifest.BackupEntries
import net.lingala.zip4j.ZipFile

/** Suspend lambda bodies for [MainActivity] and channel helpers, selected by [kind]. */
class BackupDiagnosticsLambda(
    private val argument: Any?,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {

    /**
     * create sets this to the lambda's first parameter for kinds 0, 1, 2, 6 and 7. The secondary
     * constructor sets it to the activity for kinds 3 to 5.
     */
    private var value: Any? = null

    /**
     * Used for kinds 3, 4 and 5: the activity goes into value, and the file, URI or text goes into
     * argument.
     */
    constructor(
        activity: MainActivity,
        comparable: Comparable<*>,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : this(comparable, completion, kind) {
        value = activity
    }

    /**
     * Gives every call its own instance built from the captured state. Kinds 3 to 5 pass this
     * instance's activity on and ignore the incoming value. The other kinds store the incoming
     * value, so for kind 1, calling with receiver r yields a new lambda whose value is r.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val c = completion as Continuation<Any?>?
        return when (kind) {
            0 -> BackupDiagnosticsLambda(argument, c, 0).also { it.value = value }
            1 -> BackupDiagnosticsLambda(argument, c, 1).also { it.value = value }
            2 -> BackupDiagnosticsLambda(argument, c, 2).also { it.value = value }
            3 -> BackupDiagnosticsLambda(this.value as MainActivity, argument as File, c, 3)
            4 -> BackupDiagnosticsLambda(this.value as MainActivity, argument as Uri, c, 4)
            5 -> BackupDiagnosticsLambda(this.value as MainActivity, argument as String, c, 5)
            6 -> BackupDiagnosticsLambda(argument, c, 6).also { it.value = value }
            else -> BackupDiagnosticsLambda(argument, c, 7).also { it.value = value }
        }
    }

    /**
     * Runs the body once on a fresh instance with a unit result rather than going through
     * resumeWith, and p2 must be the caller's continuation.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as BackupDiagnosticsLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // A failed resume result is rethrown before any work, which is the same first step
                // in every branch.
                result.getOrThrow()
                val element = value
                // A null element is rejected with the channel named in the message, and any other
                // element is returned unchanged.
                if (element == null) {
                    throw IllegalArgumentException(
                        "null element found in " + (argument as ReceiveChannel<*>) + ".",
                    )
                }
                return element
            }
            1 -> {
                result.getOrThrow()
                // Kind 1 removes the entry whose key is the captured string from the map reached
                // through builder.k, and returns whatever d() gives back.
                val builder = (value as yy0).q() as xy0
                // The generated DSL reads the map view before editing it.
                Collections.unmodifiableMap((builder.k as yy0).A())
                builder.b()
                (builder.k as yy0).D().remove(argument as String)
                return builder.d()
            }
            2 -> {
                result.getOrThrow()
                val builder = (value as yy0).q() as xy0
                // The generated DSL reads the map view before editing it.
                Collections.unmodifiableMap((builder.k as yy0).A())
                val entry = argument as wy0
                // The key comes from the entry itself, so putting an entry whose key is already
                // present replaces the earlier value under that key.
                val id = entry.C()
                builder.b()
                (builder.k as yy0).D().put(id, entry)
                return builder.d()
            }
            3 -> {
                result.getOrThrow()
                val mainActivity = value as MainActivity
                // mkdirs returns false when the folder already exists, and that result is ignored,
                // so repeated exports reuse the same boundary-evidence folder.
                val dir = File(mainActivity.cacheDir, "boundary-evidence").apply { mkdirs() }
                // The name embeds the current epoch milliseconds. Two exports in the same
                // millisecond therefore target the same path, and the second copyTo throws
                // FileAlreadyExistsException.
                val out = File(dir, "SampleApp-boundary-evidence-${System.currentTimeMillis()}.zip")
                val source = argument as File
                try {
                    source.copyTo(out, overwrite = false)
                    // The source is deleted only after the copy succeeds; on failure the partial
                    // output is removed and the source is kept; the earlier file of a clash stays.
                    source.delete()
                    return out
                } catch (t: Throwable) {
                    if (t !is FileAlreadyExistsException) out.delete()
                    throw t
                }
            }
            4 -> {
                result.getOrThrow()
                val mainActivity = value as MainActivity
                val uri = argument as Uri
                // runCatching turns an unreadable URI, an invalid archive or a summarizing error
                // into a failed Result, so the caller receives a Result wrapping BackupContents
                // instead of an exception.
                return runCatching {
                    // A random UUID in the name keeps concurrent inspections from writing to the
                    // same temporary copy.
                    val tempFile = File(mainActivity.cacheDir, "inspect_${UUID.randomUUID()}.zip")
                    try {
                        // openInputStream can return null, in which case the elvis throws. use
                        // closes both streams even when the copy fails midway.
                        mainActivity.contentResolver.openInputStream(uri)?.use { input -> tempFile.outputStream().use { output -> input.copyTo(output) } }
                            ?: throw IllegalStateException("Could not read backup.")
                        // The archive is opened with a fixed password, and only its header names
                        // are read. Nothing is extracted to disk.
                        val backup = ZipFile(tempFile, "BACKUP_ZIP_PASSWORD".toCharArray())
                        if (!backup.isValidZipFile()) {
                            throw IllegalStateException("This is not a valid ZIP backup.")
                        }
                        val appIds = backup.fileHeaders.map { it.fileName }
                        // summarize turns the entry names into a pair, and its first and second
                        // parts become the two BackupContents arguments in that order.
                        val payload = BackupEntries.summarize(appIds)
                        BackupContents(payload.first, payload.second)
                    } finally {
                        // The temporary copy is removed whether reading succeeded or failed, and
                        // this happens after the header names have already been collected.
                        tempFile.delete()
                    }
                }
            }
            5 -> {
                result.getOrThrow()
                val mainActivity = value as MainActivity
                val text = argument as String
                // setPadding takes pixels, so the sides get 32 px and the top and bottom get 24 px
                // whatever the screen density.
                val padding = 32
                val input = TextView(mainActivity).apply {
                    setTextIsSelectable(true)
                    setPadding(padding, 24, padding, 24)
                    setTextSize(12f)
                    setText(text)
                }
                // Theme override 0 leaves the default dialog theme in place. The Close button has
                // no listener, so pressing it only dismisses the dialog.
                MaterialAlertDialogBuilder(mainActivity, 0)
                    .setTitle("Dependency Contract Diagnostics")
                    .setView(input)
                    .setPositiveButton("Copy", CopyClickListener(mainActivity, text, 0))
                    .setNegativeButton("Close", null)
                    .show()
                return Unit
            }
            6 -> {
                result.getOrThrow()
                val mainActivity = argument as MainActivity
                // The set makes the membership test in the filter cheap and drops duplicate
                // package names.
                val cloned = mainActivity.engine.clonedPackages().toSet()
                val recents = ManualDiagnosticEvidence.recentApps(mainActivity.applicationContext)
                // Recent apps that are cloned come first, in recency order, then every cloned
                // package sorted by name. distinct keeps first occurrences, so each package
                // appears once. For example, cloned {b, a, c} with recents [c, x, a] gives [c, a]
                // + [a, b, c], which becomes [c, a, b].
                return (recents.filter { it in cloned } + cloned.sorted()).distinct().map { packageName ->
                    val info = runCatching { mainActivity.packageManager.getApplicationInfo(packageName, 0) }.getOrNull()
                    val label: String = info?.let { runCatching { it.loadLabel(mainActivity.packageManager)?.toString() }.getOrNull() } ?: packageName
                    val icon: Drawable = info?.let { runCatching { it.loadIcon(mainActivity.packageManager) }.getOrNull() } ?: mainActivity.packageManager.defaultActivityIcon
                    Triple(packageName, label, icon)
                }
            }
            else -> {
                result.getOrThrow()
                val scope = value as CoroutineScope
                // Runs the captured block in the scope's context so that cancelling the scope's
                // job can interrupt a thread blocked inside the block. The block's value is
                // returned and its failure is rethrown.
                return runInterruptibleInExpectedContext(scope.coroutineContext, argument as () -> Any?)
            }
        }
    }
}
