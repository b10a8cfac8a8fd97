/*
 * Drives LightCloneEngine under Robolectric against a guest app that TestHost installs before each
 * test. The engine tests first clone the guest and then check its container on disk, the launch
 * path from the loading stub to the slot stub, the force-stop, cache, data and remove actions, and
 * how GuestActivityRuntime routes guest Activity starts. Within a test the order is clone, then
 * launch, then register, because each step reads what the one before it left in the application's
 * files, preferences and registries. The last two tests call the runtime's self-check and the
 * GuestActivitySlots planner directly.
 */
package com.dorvono.lightengine

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ActivityInfo
import app.crashreport.ReportStateStore
import com.dorvono.app.TestHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own app and engine
     * fields.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val engine = LightCloneEngine(app)
    private val guest = "com.example.guest"

    /**
     * Runs before each test, so clone and launch can find the guest package and its launcher
     * activity. The failed-launch test relies on the guest being installed but not cloned.
     */
    @Before
    fun installGuest() = TestHost.install(app)

    @Test
    fun cloneSnapshotsTheGuestReadOnlyWithItsLauncher() {
        engine.clone(guest).getOrThrow()
        val container = engine.container(guest)
        assertTrue(container.apkFile.isFile && !container.apkFile.canWrite())
        assertTrue(container.configFile.readText().startsWith("package=$guest\n"))
        assertTrue(engine.isCloned(guest))
        assertEquals(setOf(guest), engine.clonedPackages())
        // The launcher is resolved from the CATEGORY_LAUNCHER filter that TestHost registers and
        // is stored under launcher_<package> in the lightengine_clones preferences.
        assertEquals("$guest.Main", app.getSharedPreferences("lightengine_clones", 0).getString("launcher_$guest", null))
        // Cloning the host itself and cloning a package that is not installed both report failure
        // in the Result instead of throwing.
        assertTrue(engine.clone(app.packageName).isFailure)
        assertTrue(engine.clone("com.example.unknown").isFailure)
    }

    @Test
    fun launchDispatchesTheLoadingStubWhichStartsTheGuestEntry() {
        engine.clone(guest).getOrThrow()
        engine.launch(guest).getOrThrow()
        // The slot is read after launch, so the expected class names follow whichever slot launch
        // claimed; with slot 3 both names end in $P3.
        val slot = GuestProcessRegistry.launchSlot(app, guest)
        val stub = shadowOf(app).nextStartedActivity
        assertEquals("com.dorvono.lightengine.GuestLaunchLoadingStubs\$P$slot", stub.component!!.className)
        val target = stub.getParcelableExtra("dorvono.launch.target", Intent::class.java)!!
        assertEquals("com.dorvono.lightengine.GuestActivityStub\$P$slot", target.component!!.className)
        assertEquals(guest, target.getStringExtra("dorvono.lightengine.extra.GUEST_PACKAGE"))
        assertEquals("$guest.Main", target.getStringExtra("dorvono.lightengine.extra.GUEST_ACTIVITY"))

        // setup drives the activity through resume. By then it has started the embedded target
        // intent and called finish.
        val loading = Robolectric.buildActivity(GuestLaunchLoadingActivity::class.java, stub).setup().get()
        assertEquals(target.component, shadowOf(loading).nextStartedActivity.component)
        assertTrue(loading.isFinishing)
        assertEquals(listOf(guest), ManualDiagnosticEvidence.recentApps(app))
    }

    @Test
    fun launchOfAnAppThatIsNotClonedFails() {
        val failure = engine.launch(guest).exceptionOrNull()
        assertEquals("This app is not cloned.", failure?.message)
        // single() requires that the failed launch wrote exactly one diagnostic session file, and
        // its text must contain FAILED.
        assertTrue(GuestDiagnosticSessionBoundary.directory(app).listFiles()!!.single().readText().contains("FAILED"))
    }

    @Test
    fun manageActionsWorkOnAClone() {
        engine.clone(guest).getOrThrow()
        val root = engine.container(guest).rootForInternalUse()
        // These files are written straight under the container root. clearCache must delete
        // internal/cache, while internal/files must survive until clearAllData.
        val cache = File(root, "internal/cache/c").apply { parentFile!!.mkdirs(); writeText("c") }
        val data = File(root, "internal/files/d").apply { parentFile!!.mkdirs(); writeText("d") }
        assertTrue(engine.forceStop(guest).isSuccess)
        engine.clearCache(guest).getOrThrow()
        assertFalse(cache.exists())
        assertTrue(data.exists())
        engine.clearAllData(guest).getOrThrow()
        assertFalse(data.exists())
        assertTrue(engine.isCloned(guest))
        engine.remove(guest).getOrThrow()
        assertFalse(engine.isCloned(guest))
        // Once the clone is removed, force-stop has nothing to act on and fails.
        assertTrue(engine.forceStop(guest).isFailure)
    }

    @Test
    fun registeredGuestActivityStartsAreRoutedToItsSlotStubAndRestored() {
        engine.clone(guest).getOrThrow()
        engine.launch(guest).getOrThrow()
        // The routed stub name joins this slot with A0; with slot 1 it would be
        // GuestNavigationActivityStub$P1A0.
        val slot = GuestProcessRegistry.requireOwner(app, guest)
        val activities = GuestManifestSnapshot.read(app, guest, PackageManager.GET_ACTIVITIES).activities
        // This registration with the manifest's activities lets routeArguments accept Settings and
        // refuse Hidden further down.
        GuestActivityRuntime.register(app, guest, "$guest.Main", activities)
        val settings = ComponentName(guest, "$guest.Settings")
        val start = Intent().setComponent(settings).putExtra("payload", "kept")
        // The original intent keeps its guest component, so the routed one is a separate intent.
        // It targets the host stub and carries the guest package, the guest activity and the
        // caller's extras.
        val routed = GuestActivityRuntime.routeArguments("startActivity", arrayOf(start))[0] as Intent
        val stub = ComponentName(app.packageName, "com.dorvono.lightengine.GuestNavigationActivityStub\$P${slot}A0")
        assertEquals(stub, routed.component)
        assertEquals(settings, start.component)
        assertEquals(guest, routed.getStringExtra("dorvono.lightengine.extra.GUEST_PACKAGE"))
        assertEquals("$guest.Settings", routed.getStringExtra("dorvono.lightengine.extra.GUEST_ACTIVITY"))
        assertEquals("kept", routed.getStringExtra("payload"))
        assertEquals(stub, GuestActivityRuntime.hostComponent(settings))
        assertEquals(settings, GuestActivityRuntime.guestComponent(stub))
        assertEquals(settings, GuestActivityRuntime.guestTargetForHostComponent(stub))
        // restore changes the routed intent in place, back to the guest component and with no
        // package set.
        GuestActivityRuntime.restore(routed)
        assertEquals(settings, routed.component)
        assertEquals(null, routed.`package`)
        val undeclared = Intent().setComponent(ComponentName(guest, "$guest.Hidden"))
        val refusal = assertThrows(IllegalStateException::class.java) {
            GuestActivityRuntime.routeArguments("startActivity", arrayOf(undeclared))
        }
        assertTrue(refusal.message!!.startsWith("Unregistered guest Activity"))
    }

    @Test
    fun selfCheckPassesOnTheGeneratedGrid() {
        val lines = GuestActivityRuntime.diagnosticSelfCheck(app)
        // The joined lines serve as the failure message, so a failed check shows every line.
        assertEquals(lines.joinToString("\n"), 5, lines.count { it.startsWith("PASS ") })
        assertEquals(5, lines.size)
    }

    @Test
    fun separateAffinitiesKeepTheirOwnGroups() {
        // The first plan for affinity x.one takes group G0 and records the key task-affinity:x.one
        // with the value 0.
        val first = GuestActivitySlots.plan("h", 2, true, "x.one", "x", null, emptyList(), emptyMap())
        assertEquals("com.dorvono.lightengine.GuestSeparateTaskActivityStub\$P2G0A0", first.component)
        assertEquals("task-affinity:x.one" to "0", first.key to first.value)
        // A second, different affinity, with the first component already in use and its key taken,
        // gets an affinity built from host h and the 2 passed in, ending in separate1.
        val second = GuestActivitySlots.plan("h", 2, true, "x.two", "x", null, listOf(first.component), mapOf(first.key!! to "0"))
        assertEquals("h.guest2.separate1", second.affinity)
        // When no affinity is given, the plan carries no affinity.
        assertEquals(null, GuestActivitySlots.plan("h", 2, true, null, "x", null, emptyList(), emptyMap()).affinity)
    }
}
