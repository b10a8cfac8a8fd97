/*
 * Holds a copy of one guest's ApplicationInfo, with its own metadata Bundle, and uses it to
 * rewrite matching ApplicationInfo query results. register checks ownership and identity before
 * storing the copy. apply receives a reflected method, its arguments and the real result, and
 * returns a copy merged from the real result and the snapshot when GuestSnapshotMetadata.matches
 * accepts the call. Until a snapshot is stored, apply returns the real result unchanged.
 */
package com.dorvono.lightengine

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import java.lang.reflect.Method

object GuestSnapshotMetadataBoundary {
    /**
     * Volatile so apply, which is not synchronized, sees the snapshot published by register.
     */
    @Volatile private var snapshot: ApplicationInfo? = null

    @Synchronized
    fun register(host: Context, info: ApplicationInfo) {
        if (GuestSupportRuntime.activeFor(info.packageName)) return
        GuestProcessRegistry.requireOwner(host, info.packageName)
        check(info.uid == android.os.Process.myUid() &&
            GuestSystemServiceIdentityProxy.hostForGuest(info.packageName) == host.packageName)
        // Once set, the snapshot can only be replaced for the same package; a different package
        // throws.
        snapshot?.let { check(it.packageName == info.packageName) { "Metadata snapshot owner changed" } }
        GuestOptionalServices.register(info.packageName, Build.VERSION.SDK_INT)
        snapshot = ApplicationInfo(info).apply {
            // A separate Bundle, so later puts and removes on the caller's metadata do not reach
            // the snapshot.
            metaData = info.metaData?.let { Bundle(it) }
        }
        Log.i(
            "LightEngine",
            "SNAPSHOT_METADATA_REGISTERED guest=${info.packageName} " +
                "gmsVersion=${info.metaData?.getInt("com.google.android.gms.version", 0) ?: 0}",
        )
    }

    fun apply(method: Method, args: Array<out Any?>, real: Any?): Any? {
        val metadata = snapshot ?: return real
        if (!GuestSnapshotMetadata.matches(
                Build.VERSION.SDK_INT,
                method.name,
                method.parameterTypes.map { it.name }.toTypedArray(),
                args,
                metadata.packageName,
                android.os.Process.myUid() / 100000,
            )
        ) return real
        // A null real result stays null, while any non-null result that is not an ApplicationInfo
        // throws.
        if (real == null) return null
        val info = real as? ApplicationInfo
        check(info != null) { "Snapshot metadata return contract mismatch" }
        val sanitized = GuestSnapshotMetadata.copy(info, metadata)
        Log.i(
            "LightEngine",
            "SNAPSHOT_METADATA_QUERY guest=${metadata.packageName} " +
                "rawGmsVersion=${info.metaData?.getInt("com.google.android.gms.version", 0) ?: 0} " +
                "snapshotGmsVersion=${sanitized.metaData?.getInt("com.google.android.gms.version", 0) ?: 0} " +
                "realUidPreserved=${sanitized.uid == info.uid}",
        )
        return sanitized
    }
}
