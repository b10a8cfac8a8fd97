/*
 * Checks a guest's copied APKs against the expected package, then writes a small marker file into
 * the guest's container. Later, the container's base.apk is parsed only while that marker exists.
 * capture must run before read, or read fails and asks for the guest to be cloned again.
 */
package com.dorvono.lightengine

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.File

/** The guest's manifest as its APK snapshot declares it, read with the platform's archive parser. */
object GuestManifestSnapshot {
    private fun marker(context: Context, packageName: String) =
        File(LightVirtualContainer(context, packageName).rootForInternalUse(), "manifest.snapshot")

    private fun parse(context: Context, apk: File, flags: Int): PackageInfo =
        checkNotNull(context.packageManager.getPackageArchiveInfo(apk.absolutePath, flags)) {
            "Unreadable guest APK: ${apk.name}"
        }.apply {
            applicationInfo?.sourceDir = apk.absolutePath
            applicationInfo?.publicSourceDir = apk.absolutePath
        }

    /** Checks that the snapshot is the installed package, then records it as captured. */
    fun capture(context: Context, packageName: String, sources: List<File>, snapshotApks: List<File>) {
        // Every source APK needs its own snapshot; for example, 3 sources with only 2 snapshots
        // fail here before anything is parsed.
        check(snapshotApks.size == sources.size) { "Snapshot holds ${snapshotApks.size} of ${sources.size} APKs" }
        // Only the first snapshot is parsed; when both lists are empty, first() throws
        // NoSuchElementException.
        val info = parse(context, snapshotApks.first(), PackageManager.GET_ACTIVITIES)
        check(info.packageName == packageName) { "Snapshot package mismatch: ${info.packageName}" }
        marker(context, packageName).writeText(
            "package=$packageName\nversionCode=${info.longVersionCode}\nactivities=${info.activities?.size ?: 0}\n"
        )
    }

    fun read(context: Context, packageName: String, flags: Int): PackageInfo {
        // The marker's contents are never checked; only its existence gates parsing of the
        // container's base.apk.
        check(marker(context, packageName).isFile) { "No manifest snapshot for $packageName; clone it again" }
        return parse(context, LightVirtualContainer(context, packageName).apkFile, flags)
    }
}
