package com.dorvono.lightengine

import android.content.ComponentName
import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap

/** Enabled-state overrides that a guest set on its own components at run time. */
object GuestComponentState {
    private val overrides = ConcurrentHashMap<ComponentName, Int>()

    fun get(component: ComponentName): Int? = overrides[component]

    fun enabled(component: ComponentName, manifestEnabled: Boolean): Boolean =
        GuestComponentStates.enabled(manifestEnabled, get(component))
}

object GuestComponentStates {
    /** An explicit override wins; the default state falls back to the manifest. */
    fun enabled(manifestEnabled: Boolean, override: Int?): Boolean = when (override) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> false
        else -> manifestEnabled
    }
}
