/*
 * Assigns each guest package a slot from 0 to 63, stored as slot:<package> entries in shared
 * preferences. It can also map a running process back to its owner through the :dorvono_guestN
 * suffix of the process name. launchSlot is the only method that allocates a slot; the other
 * methods only read what it stored.
 */
package com.dorvono.lightengine

import android.app.Application
import android.content.Context

/** Which of the 64 guest process slots each guest owns, kept across restarts. */
object GuestProcessRegistry {
    private const val SLOTS = 64

    val physicalProcessName: String? get() = Application.getProcessName()

    private fun preferences(context: Context) =
        context.getSharedPreferences("guest_process_slots", Context.MODE_PRIVATE)

    @Synchronized
    fun launchSlot(context: Context, packageName: String): Int {
        ownedSlot(context, packageName)?.let { return it }
        val preferences = preferences(context)
        val taken = preferences.all.filterKeys { it.startsWith("slot:") }.values.toSet()
        // The lowest free number wins; with slots 0 and 2 taken, the guest gets 1.
        val slot = (0 until SLOTS).firstOrNull { it !in taken }
            ?: throw IllegalStateException("All $SLOTS guest process slots are in use")
        // commit writes synchronously and returns false on failure, which throws here, so an
        // unpersisted slot is never returned.
        check(preferences.edit().putInt("slot:$packageName", slot).commit()) { "Could not persist guest slot" }
        return slot
    }

    fun activityClass(context: Context, packageName: String): String =
        "com.dorvono.lightengine.GuestActivityStub\$P" + launchSlot(context, packageName)

    private fun ownedSlot(context: Context, packageName: String): Int? =
        preferences(context).getInt("slot:$packageName", -1).takeIf { it >= 0 }

    fun requireOwner(context: Context, packageName: String): Int =
        ownedSlot(context, packageName) ?: throw IllegalStateException("No guest process slot owned by $packageName")

    /** The guest that owns the slot this process runs, if this is a guest process. */
    fun restoredOwner(context: Context): Pair<String, Int>? {
        // For a process named host:dorvono_guest7 this yields 7; without the suffix, the default
        // does not parse as a number and the method returns null.
        val slot = physicalProcessName?.substringAfter(":dorvono_guest", "")?.toIntOrNull() ?: return null
        return preferences(context).all.entries
            .firstOrNull { it.key.startsWith("slot:") && it.value == slot }
            ?.let { it.key.removePrefix("slot:") to slot }
    }
}
