package com.dorvono.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** What the tests do as the device and its user: guest apps, the looper, the main menu. */
object TestHost {
    /** Installs an aapt-built guest app (target/test-guest) as the device would hold it. */
    fun install(context: Context, packageName: String = "com.example.guest", apk: String = "guest.apk") {
        val path = File("target/test-guest/$apk").absolutePath
        val main = ComponentName(packageName, "com.example.guest.Main")
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; sourceDir = path; publicSourceDir = path }
        })
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Runs the main looper until [condition] holds, while background threads finish their work. */
    fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met")
    }

    /** Picks [title] in the main screen's menu. */
    fun chooseMenu(activity: MainActivity, title: String) {
        activity.requireViewById<View>(R.id.menuButton).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map(popup.menu::getItem).single { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }
}
