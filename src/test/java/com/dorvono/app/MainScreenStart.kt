/*
 * Lets the started screen settle, walks its view tree for visible text and draws the decor view
 * into a bitmap; a failure while drawing is printed instead of failing the run.
 */
package com.dorvono.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command (not a test: surefire runs it only when named): starts MainActivity
 * under Robolectric, prints the texts the screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sleep gives work from other threads time to post to the main looper, and idle then
        // runs what was posted.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // An invisible view hides its whole subtree. Only TextViews, Buttons among them, give
        // text, and blank texts are dropped.
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        val root = activity.window.decorView
        println("== DorvoNo main screen ==")
        texts(root).forEach { println("  $it") }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== Dialog ==")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        runCatching {
            // Width and height are kept at least 1, since createBitmap rejects a zero size.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: target/main-screen.png")
        }.onFailure { println("No picture: ${it.message}") }
    }
}
