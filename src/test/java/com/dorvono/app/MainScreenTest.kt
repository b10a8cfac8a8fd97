/*
 * Robolectric tests of MainActivity's main screen. They cover the consent dialog at first start
 * and its reopening from the Privacy menu, the clone list with its trailing add tile, the app
 * picker's search and clone button, and the manage sheet's actions on a clone. The tests after the
 * first install the host package through TestHost before starting the activity.
 */
package com.dorvono.app

import android.view.View
import android.widget.TextView
import app.crashreport.ReportStateStore
import com.dorvono.app.databinding.ItemAppBinding
import com.dorvono.lightengine.LightCloneEngine
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartShowsNoClonesAndTheConsentDialogWhichEnablesReports() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.requireViewById<View>(R.id.clonedEmpty)
        // With no clones, the empty view is visible and the consent dialog is showing.
        assertEquals(View.VISIBLE, root.visibility)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.requireViewById<android.widget.CheckBox>(R.id.diagnosticsCheckBox).isChecked = true
        // Checking the box and pressing Continue turns reports on in the stored state.
        dialog.requireViewById<View>(R.id.continueButton).performClick()
        fun enabled() = ReportStateStore.isEnabled(ReportStateStore.readState(File(ReportStateStore.stateDir(app), "state")))
        assertTrue(enabled())
        // Privacy reopens the same dialog with the box showing the stored choice; unchecking it
        // and continuing turns reports off.
        TestHost.chooseMenu(activity, "Privacy")
        val again = ShadowDialog.getLatestDialog()
        val box = again.requireViewById<android.widget.CheckBox>(R.id.diagnosticsCheckBox)
        assertTrue(box.isChecked)
        box.isChecked = false
        again.requireViewById<View>(R.id.continueButton).performClick()
        assertFalse(enabled())
    }

    @Test
    fun mainScreenListsTwoClonesBeforeTheAddTile() {
        TestHost.install(app)
        TestHost.install(app, "com.example.other", "other.apk")
        LightCloneEngine(app).clone("com.example.guest").getOrThrow()
        LightCloneEngine(app).clone("com.example.other").getOrThrow()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.requireViewById<android.view.ViewGroup>(R.id.clonedApps)
        // Rows are counted only after clonedStatus is hidden.
        TestHost.waitFor { activity.requireViewById<View>(R.id.clonedStatus).visibility == View.GONE }
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.clonedEmpty).visibility)
        // There are three children: the two clones in the order they were cloned, then the add
        // tile, which has no name view.
        assertEquals(3, list.childCount)
        val names = (0..1).map { list.getChildAt(it).requireViewById<TextView>(R.id.name).text.toString() }
        assertEquals(listOf("com.example.guest", "com.example.other"), names)
        assertEquals(null, list.getChildAt(2).findViewById<View>(R.id.name))
    }

    @Test
    fun pickerListsFiltersAndClonesIntoTheMainList() {
        TestHost.install(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.addAppButton).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val apps = picker.requireViewById<android.view.ViewGroup>(R.id.pickerApps)
        // The single installed package fills the picker. A query matching nothing shows
        // pickerEmpty, and guest brings the package's row back before its clone button is pressed.
        TestHost.waitFor { apps.childCount == 1 }
        picker.requireViewById<TextView>(R.id.pickerSearch).text = "nothing-matches"
        assertEquals(View.VISIBLE, picker.requireViewById<View>(R.id.pickerEmpty).visibility)
        picker.requireViewById<TextView>(R.id.pickerSearch).text = "guest"
        ItemAppBinding.bind(apps.getChildAt(0)).cloneButton.performClick()
        TestHost.waitFor { activity.engine.isCloned("com.example.guest") && activity.requireViewById<View>(R.id.clonedEmpty).visibility == View.GONE }
        val list = activity.requireViewById<android.view.ViewGroup>(R.id.clonedApps)
        // After cloning, the main list holds the new clone and the add tile, and the clone's
        // progress view is hidden.
        TestHost.waitFor { list.childCount == 2 && list.getChildAt(0).requireViewById<View>(R.id.cloneProgress).visibility == View.GONE }
    }

    @Test
    fun manageModeOpensTheSheetWhoseRemoveDropsTheClone() {
        TestHost.install(app)
        LightCloneEngine(app).clone("com.example.guest").getOrThrow()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.manageAppsButton).performClick()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.manageActions).visibility)
        val list = activity.requireViewById<android.view.ViewGroup>(R.id.clonedApps)
        val cache = File(activity.engine.container("com.example.guest").rootForInternalUse(), "internal/cache/c")
        // In manage mode a tap on the first row opens the sheet, so each action reopens the sheet
        // first.
        fun sheetAction(id: Int) {
            list.getChildAt(0).performClick()
            ShadowDialog.getLatestDialog().requireViewById<View>(id).performClick()
        }
        sheetAction(R.id.actionForceStop)
        // The cache file is written after the force stop, and clear cache must delete it.
        cache.apply { parentFile!!.mkdirs(); writeText("c") }
        sheetAction(R.id.actionClearCache)
        assertTrue(!cache.exists())
        // Clear data keeps the clone; only remove drops it, and closing manage mode hides the
        // actions bar again.
        sheetAction(R.id.actionClearData)
        assertTrue(activity.engine.isCloned("com.example.guest"))
        sheetAction(R.id.actionRemove)
        assertTrue(!activity.engine.isCloned("com.example.guest"))
        activity.requireViewById<View>(R.id.closeManageButton).performClick()
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.manageActions).visibility)
    }
}

