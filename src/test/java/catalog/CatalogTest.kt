/*
 * Robolectric tests of the app catalog. They cover a full CatalogRefreshTask run over the
 * installed test host, the delivery of a failed result to MainActivity by ResultDelivery, and the
 * CatalogRefreshTask form that forwards engagement events to a callback according to its mode.
 */
package catalog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.EngagementSignalsCallback
import androidx.browser.customtabs.CatalogRefreshTask
import androidx.emoji2.text.ResultDelivery
import com.dorvono.app.MainActivity
import com.dorvono.app.R
import com.dorvono.app.TestHost
import com.dorvono.lightengine.LightCloneEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fullRefreshReusesMatchingSignaturesAndPrunesGonePackages() {
        TestHost.install(app)
        val engine = LightCloneEngine(app)
        // A cached record for a package that is not installed must be removed by the full refresh.
        CatalogState.cache["com.example.gone"] = CacheRecord("old", CatalogItem("Gone", "com.example.gone", app.packageManager.defaultActivityIcon, false))
        CatalogRefreshTask(app, engine, true).run()
        assertFalse(CatalogState.cache.containsKey("com.example.gone"))
        val first = CatalogState.cache.getValue("com.example.guest")
        // A second full refresh keeps the very same CatalogItem object for the unchanged guest
        // instead of building a new one.
        CatalogRefreshTask(app, engine, true).run()
        assertSame(first.item, CatalogState.cache.getValue("com.example.guest").item)
        assertEquals(setOf("com.example.guest"), CatalogState.launcherPackages)
        // The snapshot is read back where the screen starts.
        CatalogState.launcherPackages = emptySet()
        CatalogStore.restore(app)
        assertEquals(setOf("com.example.guest"), CatalogState.launcherPackages)
    }

    @Test
    fun resultDeliveryHandsAFailureToTheScreenAsAnError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The failure's message is shown in clonedStatus, which becomes visible.
        ResultDelivery(3, Result.failure<Any>(IllegalStateException("Catalog unavailable")), activity, activity.engine).run()
        val status = activity.requireViewById<TextView>(R.id.clonedStatus)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals("Catalog unavailable", status.text.toString())
    }

    @Test
    fun engagementModesHandTheirCallToTheCallersCallback() {
        val calls = mutableListOf<String>()
        val callback = object : EngagementSignalsCallback {
            override fun onVerticalScrollEvent(isDirectionUp: Boolean, extras: Bundle) { calls += "scroll $isDirectionUp" }
            override fun onSessionEnded(didUserInteract: Boolean, extras: Bundle) { calls += "ended $didUserInteract" }
        }
        // Even modes pass true. Modes 0 and 3 end the session and modes 1 and 2 report a scroll,
        // so mode 2 gives scroll true and mode 3 gives ended false.
        for (mode in 0..3) CatalogRefreshTask(callback, mode % 2 == 0, Bundle(), mode).run()
        assertEquals(listOf("ended true", "scroll false", "scroll true", "ended false"), calls)
    }
}
