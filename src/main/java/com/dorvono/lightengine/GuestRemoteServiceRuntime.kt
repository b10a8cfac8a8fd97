package com.dorvono.lightengine

import android.content.pm.ApplicationInfo

/**
 * The guest whose remote service this process hosts. This build runs no guest service process
 * (GuestServiceRuntime stays out of it), so none is ever selected.
 */
object GuestRemoteServiceRuntime {
    class Selection(val guest: ApplicationInfo)

    fun active(): Boolean = false

    fun selected(): Selection = throw IllegalStateException("No guest remote service is selected")
}
