/*
 * Inflates each listed view binding through the test application's LayoutInflater under
 * Robolectric and checks that every binding hands back a root view, so a layout that stops
 * inflating fails this one test.
 */
package com.dorvono.app.databinding

import android.view.LayoutInflater
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // A layout that cannot be inflated throws inside its inflate call, so the build of this
        // list fails before the null checks run.
        val roots = listOf(
            ActivityMainBinding.inflate(inflater).root,
            BackupPrimaryActionBinding.inflate(inflater).root,
            DialogAppPickerBinding.inflate(inflater).root,
            DialogPrivacyConsentBinding.inflate(inflater).root,
            ItemAddAppBinding.inflate(inflater).root,
            ItemAppBinding.inflate(inflater).root,
            ItemClonedAppBinding.inflate(inflater).root,
            SheetClonedAppActionsBinding.inflate(inflater).root,
        )
        roots.forEach { assertNotNull(it) }
    }
}
