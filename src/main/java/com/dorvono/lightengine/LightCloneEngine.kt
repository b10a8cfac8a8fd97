/*
 * Manages app clones: it copies an installed app's base and split APKs into a private container as
 * read-only snapshots, records the clone in shared preferences, and starts the clone through host
 * activities. clone() must succeed before launch, forceStop, clearCache or clearAllData will act,
 * because each of these first checks isCloned. resolveLauncher is shared by both paths. At clone
 * time it accepts only the package manager's launch intent; at launch time it may fall back to the
 * launcher class stored at clone time. Each clone stage is logged and also written to a
 * per-package diagnostics file.
 */
package com.dorvono.lightengine

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.io.File

class LightCloneEngine(private val context: Context) {
    /**
     * Each guest has three keys here: clone_<pkg> is the membership flag, launcher_<pkg> is the
     * launcher class name, and created_<pkg> is the clone timestamp. remove() deletes all three.
     */
    private val prefs = context.getSharedPreferences("lightengine_clones", Context.MODE_PRIVATE)

    /**
     * writeText replaces the file's contents, so each guest's log holds only the latest record. A
     * write failure is logged and swallowed, so diagnostics can never abort a clone.
     */
    private fun cloneRecord(packageName: String, stage: String, result: String, failure: Throwable? = null) {
        Log.i("LightEngine", "CLONE_TRANSACTION guest=$packageName stage=$stage result=$result", failure)
        runCatching {
            val directory = File(context.filesDir, "lightengine-diagnostics/clone-transactions").apply { mkdirs() }
            // Every character other than letters, digits, dot and underscore becomes an
            // underscore, so "com.a-b" gives "com.a_b.log" and the name stays a single path
            // segment.
            val name = packageName.replace(Regex("[^A-Za-z0-9._]"), "_")
            File(directory, "$name.log").writeText(buildString {
                append("time=").append(System.currentTimeMillis()).append(" guest=").append(packageName)
                append(" stage=").append(stage).append(" result=").append(result).append('\n')
                failure?.let { append(it.stackTraceToString().take(49_152)) }
            })
        }.onFailure {
            Log.w("LightEngine", "CLONE_TRANSACTION evidence write failed guest=$packageName", it)
        }
    }

    /**
     * A new container is built and initialized on every call, so isCloned and clonedAt run
     * initialize() each time they are used.
     */
    fun container(packageName: String): LightVirtualContainer {
        val container = LightVirtualContainer(context.applicationContext, packageName)
        container.initialize()
        return container
    }

    /**
     * Both the flag and the snapshot base APK must exist. A flag that outlives its APK file reads
     * as not cloned.
     */
    fun isCloned(packageName: String): Boolean =
        prefs.getBoolean("clone_$packageName", false) && container(packageName).apkFile.isFile

    /**
     * A package whose APK is gone is left out of the result, but its flag stays stored.
     */
    fun clonedPackages(): Set<String> = prefs.all.keys
        .filter { it.startsWith("clone_") && prefs.getBoolean(it, false) }
        .map { it.removePrefix("clone_") }
        .filter { isCloned(it) }
        .toSet()

    /**
     * If no stored time exists, the value is taken from the config file's mtime, then from the
     * base APK's mtime. lastModified gives 0 for a missing file, so when both are missing the
     * result is Long.MAX_VALUE. That value is not persisted, so later calls try again.
     */
    fun clonedAt(packageName: String): Long {
        val key = "created_$packageName"
        prefs.getLong(key, 0L).takeIf { it > 0L }?.let { return it }
        val c = container(packageName)
        val value = c.configFile.lastModified().takeIf { it > 0L }
            ?: c.apkFile.lastModified().takeIf { it > 0L }
            ?: Long.MAX_VALUE
        if (value != Long.MAX_VALUE) prefs.edit().putLong(key, value).apply()
        return value
    }

    /**
     * The inner runCatching records the current stage as FAILED and rethrows; the outer one turns
     * the error into a Result. stage is set before each step so the record names the step that
     * threw.
     */
    fun clone(packageName: String): Result<Unit> = runCatching {
        var stage = "installed package lookup"
        runCatching {
            cloneRecord(packageName, stage, "BEGIN")
        if (packageName == context.packageName) throw IllegalArgumentException("DorvoNo cannot clone itself.")
        // If the package is not installed, this call throws, and the failure is recorded under the
        // lookup stage.
        val info = context.packageManager.getApplicationInfo(packageName, 0)
        // sourceDir comes first, so index 0 is always the base APK and the splits follow in order.
        val sources = buildList {
            add(File(info.sourceDir))
            info.splitSourceDirs?.forEach { add(File(it)) }
        }
        val c = container(packageName)
        stage = "snapshot directory preparation"
        c.rootForInternalUse().mkdirs()
        // Old split snapshots are deleted so a re-clone with fewer splits leaves no stale files.
        // base.apk is kept here and replaced below.
        c.allApkFiles().filterNot { it.name == "base.apk" }.forEach { if (it.exists()) it.delete() }
        sources.forEachIndexed { index, source ->
            stage = "snapshot copy index=$index source=${source.absolutePath}"
            cloneRecord(packageName, stage, "PROGRESS")
            // With two splits, index 1 is written to split_1.apk and index 2 to split_2.apk.
            val target = if (index == 0) c.apkFile else File(c.apkFile.parentFile, "split_$index.apk")
            // The copy goes to a .tmp sibling first, so a partial copy never sits under the final
            // name.
            val staged = File(target.parentFile, "${target.name}.tmp")
            if (staged.exists()) staged.delete()
            source.copyTo(staged, overwrite = true)
            // ownerOnly=false makes the snapshot readable by everyone and writable by no one. If
            // either call fails, the clone aborts.
            check(staged.setReadable(true, false) && staged.setWritable(false, false)) {
                "Could not make the LightEngine APK snapshot read-only: ${target.name}"
            }
            // The old target is deleted first because renameTo can fail when the destination
            // already exists.
            check(!target.exists() || target.delete()) { "Could not replace ${target.name}" }
            check(staged.renameTo(target)) { "Could not finalize ${target.name}" }
            if (target.canWrite()) {
                target.setWritable(false, false)
            }
            // The final file is checked again after the rename; if it is still writable, the clone
            // fails.
            check(!target.canWrite()) {
                "LightEngine APK snapshot is still writable: ${target.absolutePath}"
            }
        }
        stage = "merged manifest capture"
        cloneRecord(packageName, stage, "PROGRESS")
        // The captured manifest is read later by resolveLauncher and launch, so it must be written
        // before launcher validation.
        GuestManifestSnapshot.capture(context, packageName, sources, c.allApkFiles())
        stage = "snapshot configuration write"
        // Split names are joined with newlines, and each newline is then replaced by a literal
        // backslash-n so the value stays on one line: ["a","b"] becomes a\nb. Below API 26 the
        // value is empty.
        c.configFile.writeText("package=$packageName\nversion=2\nsplitNames=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) info.splitNames?.joinToString("\n")?.replace("\n", "\\n").orEmpty() else ""}\n")
        stage = "launcher validation"
        cloneRecord(packageName, stage, "PROGRESS")
        // Here no stored launcher is used, so an app with no launch intent cannot be cloned.
        val startup = resolveLauncher(packageName, c.apkFile, requireValidPersistedEntry = false)
        stage = "clone membership commit"
        // commit() is synchronous, so a failed write aborts the clone. The membership flag is
        // written only after every earlier step has succeeded, and an existing creation time is
        // kept across re-clones.
        check(prefs.edit()
            .putBoolean("clone_$packageName", true)
            .putString("launcher_$packageName", startup)
            .putLong("created_$packageName", prefs.getLong("created_$packageName", 0L).takeIf { it > 0L } ?: System.currentTimeMillis())
            .commit()) { "Could not persist guest launcher" }
            cloneRecord(packageName, "complete launcher=$startup apks=${sources.size}", "SUCCESS")
        }.onFailure { cloneRecord(packageName, stage, "FAILED", it) }.getOrThrow()
    }

    fun launch(packageName: String, diagnostic: Boolean = false): Result<Unit> {
        val diagnosticSession = GuestDiagnosticSessionBoundary.begin(context.applicationContext, packageName)
        return runCatching {
            if (!isCloned(packageName)) throw IllegalStateException("This app is not cloned.")
            val base = container(packageName).apkFile
        // At launch, the stored launcher is used if the package manager no longer offers a launch
        // intent. The result is stored again on every launch.
        val component = resolveLauncher(packageName, base, requireValidPersistedEntry = true)
        if (!prefs.edit().putString("launcher_$packageName", component).commit()) {
            throw IllegalStateException("Could not persist guest launcher")
        }
        LightRuntime.install(context).getOrThrow()
        // The activity list includes disabled components, so the lookup matches the entry that
        // resolveLauncher accepted.
        val guestEntry = GuestManifestSnapshot
            .read(context, packageName, PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS)
            ?.activities
            ?.firstOrNull { it.name == component }
            ?: throw IllegalStateException("Guest launcher ActivityInfo unavailable")
        val intent = Intent()
            .setComponent(GuestActivityRuntime.entryComponent(context, packageName, guestEntry))
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Only singleTop is passed as an intent flag; singleTask must come from the host
        // activity's declaration, which is checked below.
        if (guestEntry.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        intent.putExtra("dorvono.lightengine.extra.GUEST_PACKAGE", packageName)
            .putExtra("dorvono.lightengine.extra.GUEST_ACTIVITY", component)
            .putExtra("dorvono.lightengine.extra.DIAGNOSTIC", diagnostic)
        // getActivityInfo throws NameNotFoundException if the host component is not declared; that
        // error is reported as a launch failure.
        val hostLaunchInfo = context.packageManager.getActivityInfo(checkNotNull(intent.component), 0)
        // The host activity must stay private and mirror the guest's singleTask mode.
        check(!hostLaunchInfo.exported &&
            (hostLaunchInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) ==
            (guestEntry.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
            "Guest launcher host representation mismatch: ${intent.component}"
        }
        GuestDiagnosticSessionBoundary.status(
            diagnosticSession,
            "DISPATCHING",
            hostLaunchInfo.processName
        )
        // Diagnostic launches always skip resume. Otherwise, when resume returns false, a fresh
        // dispatch follows.
        if (diagnostic ||
            !GuestTaskResumeBoundary.resume(context, packageName, checkNotNull(intent.component))) {
            Log.i(
                "LightEngine",
                "GUEST_LAUNCH_DISPATCH guest=$packageName target=$component " +
                    "host=${intent.component} hostProcess=${hostLaunchInfo.processName} " +
                    "launchMode=${guestEntry.launchMode}"
            )
            // The guest intent is delivered through a loading stub bound to the guest's process slot.
            val stub = Intent()
                .setComponent(
                    ComponentName(
                        context.packageName,
                        "com.dorvono.lightengine.GuestLaunchLoadingStubs\$P" +
                            GuestProcessRegistry.launchSlot(context, packageName)
                    )
                )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("dorvono.launch.target", intent)
                .putExtra("dorvono.launch.package", packageName)
                .putExtra("dorvono.launch.orientation", guestEntry.screenOrientation)
            // The stub class is GuestLaunchLoadingStubs$P followed by the slot number; for
            // example, slot 3 gives $P3. The real guest intent travels inside the stub intent as
            // an extra.
            context.startActivity(stub)
            GuestDiagnosticSessionBoundary.status(
                diagnosticSession,
                "DISPATCHED",
                hostLaunchInfo.processName
            )
        } else {
            GuestDiagnosticSessionBoundary.status(
                diagnosticSession,
                "RESUMED",
                hostLaunchInfo.processName
            )
        }
        }.onFailure {
            // Failures are reported here and returned in the Result, never thrown to the caller.
            GuestDiagnosticSessionBoundary.status(diagnosticSession, "FAILED")
            AutomaticDiagnosticBoundary.failure(
                "startup_failure",
                "GUEST_LAUNCH_FAILED",
                packageName,
                it
            )
            Log.e("LightEngine", "GUEST_LAUNCH_FAILED guest=$packageName", it)
        }
    }

    /**
     * Picks the launcher class: the launch intent's class comes first; the stored value is used
     * only when requireValidPersistedEntry is set. The entry must be in the snapshot and enabled,
     * and its alias target, or the entry itself, must also be in the snapshot. The entry name is
     * returned, not its target.
     */
    private fun resolveLauncher(
        packageName: String,
        apk: File,
        requireValidPersistedEntry: Boolean
    ): String {
        val snapshot = GuestManifestSnapshot.read(
            context,
            packageName,
            PackageManager.GET_ACTIVITIES or PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS
        )
        if (snapshot.packageName != packageName) {
            throw IllegalStateException("Guest snapshot package mismatch")
        }
        val activities = snapshot.activities ?: emptyArray()
        val launcherIntent = context.packageManager
            .getLaunchIntentForPackage(packageName)
        val launcherComponent = launcherIntent?.component
        if (launcherComponent != null && launcherComponent.packageName != packageName) {
            throw IllegalStateException("Launcher package mismatch")
        }
        val hostEntry = launcherComponent?.className
            ?: if (requireValidPersistedEntry) prefs.getString("launcher_$packageName", null) else null
        // This container is never initialized; it is used only to count snapshots for the log.
        val snapshotCount = LightVirtualContainer(context, packageName).allApkFiles().size
        Log.i(
            "LightEngine",
            "CLONE_LAUNCHER guest=$packageName selected=$hostEntry baseActivities=${activities.size} snapshots=$snapshotCount"
        )
        Log.i(
            "LightEngine",
            "CLONE_LAUNCHER_DECLARATIONS guest=$packageName entries=" + activities.joinToString {
                "${it.name}:alias=${it.targetActivity}:declared=${it.enabled}:effective=" +
                    isComponentEnabled(packageName, it.name, it.enabled)
            }
        )
        // A null hostEntry matches nothing, so the re-clone error is raised.
        val entry = checkNotNull(activities.firstOrNull {
            it.name == hostEntry && isComponentEnabled(packageName, it.name, it.enabled)
        }) { "No verified launcher in guest snapshot for $packageName; re-clone the installed app" }
        // An alias points at its target activity; relative names are resolved against the package.
        var target = entry.targetActivity ?: entry.name
        // For example, ".Main" in package com.x becomes com.x.Main.
        if (target.startsWith(".")) {
            target = packageName + target
        }
        for (candidate in activities) {
            if (candidate.name != target) continue
            // Only an entry that is not an alias has its enabled state checked again; an alias
            // target may be disabled.
            if (entry.targetActivity == null &&
                !isComponentEnabled(packageName, candidate.name, candidate.enabled)) continue
            Log.i("LightEngine", "GUEST_LAUNCHER guest=$packageName entry=${entry.name} target=$target")
            return entry.name
        }
        throw IllegalStateException("Launcher alias target unavailable in guest snapshot: $target")
    }

    /**
     * A runtime enabled or disabled setting overrides the manifest. The default state, any other
     * value, or an exception falls back to the declared flag.
     */
    private fun isComponentEnabled(
        packageName: String,
        className: String,
        declaredEnabled: Boolean
    ): Boolean = runCatching {
        when (context.packageManager.getComponentEnabledSetting(
            ComponentName(packageName, className)
        )) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> false
            else -> declaredEnabled
        }
    }.getOrDefault(declaredEnabled)

    /**
     * Files are deleted first. If removeAll throws, the preferences stay as they are, and isCloned
     * can still return true while the base APK exists. apply() writes asynchronously.
     */
    fun remove(packageName: String): Result<Unit> = runCatching {
        container(packageName).removeAll()
        prefs.edit().remove("clone_$packageName").remove("launcher_$packageName").remove("created_$packageName").apply()
    }

    /**
     * Like the other maintenance actions, this fails with a Result error for packages that are not
     * cloned.
     */
    fun forceStop(packageName: String): Result<Unit> = runCatching {
        if (!isCloned(packageName)) {
            throw IllegalStateException("This app is not cloned.")
        }
        GuestStorageMaintenance.stopOwnedGuest(context.applicationContext, packageName)
    }.onFailure { failure ->
        Log.e("LightEngine", "GUEST_STOP_FAILED guest=$packageName", failure)
    }

    fun clearCache(packageName: String): Result<Unit> = runCatching {
        if (!isCloned(packageName)) {
            throw IllegalStateException("This app is not cloned.")
        }
        GuestStorageMaintenance.clear(
            context.applicationContext,
            packageName,
            false
        )
    }

    /**
     * Differs from clearCache only in passing true as the third argument.
     */
    fun clearAllData(packageName: String): Result<Unit> = runCatching {
        if (!isCloned(packageName)) {
            throw IllegalStateException("This app is not cloned.")
        }
        GuestStorageMaintenance.clear(
            context.applicationContext,
            packageName,
            true
        )
    }

}
