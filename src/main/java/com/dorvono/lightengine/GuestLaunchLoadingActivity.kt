/*
 * Reads the launch extras, applies any orientation they request, starts the target intent when one
 * is present, and finishes itself either way.
 */
package com.dorvono.lightengine

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log

/** Runs in the guest's slot process and starts the guest entry that a launch hands it. */
open class GuestLaunchLoadingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = intent.getParcelableExtra("dorvono.launch.target", Intent::class.java)
        val guest = intent.getStringExtra("dorvono.launch.package")
        val orientation = intent.getIntExtra("dorvono.launch.orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        // UNSPECIFIED is also the default when the extra is absent, so only an orientation passed
        // with the launch changes this activity.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) requestedOrientation = orientation
        if (target == null) {
            Log.e("LightEngine", "GUEST_LOADING no target guest=$guest")
        } else {
            Log.i("LightEngine", "GUEST_LOADING start guest=$guest target=${target.component}")
            startActivity(target)
        }
        // Runs even when no target arrived.
        finish()
    }
}
