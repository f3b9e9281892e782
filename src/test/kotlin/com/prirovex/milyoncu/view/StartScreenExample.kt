/*
 * Launches MainActivity under Robolectric with native graphics and advances the main looper past
 * the splash. It then walks the visible view tree to print what a user would read, and renders the
 * decor view into a bitmap that it saves as a PNG. The order matters: the views are read and drawn
 * only after the looper has run.
 */
package com.prirovex.milyoncu.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start example (README): Robolectric plays the host. It launches MainActivity, lets the splash
 * pass, prints what the start screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class StartScreenExample {

    @get:Rule
    val freshApp = FreshApp()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // idleFor moves Robolectric's fake clock forward 3 seconds and runs every main-looper task
        // due by then, so delayed splash posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val root = activity.window.decorView
        printShown(root)

        // The bitmap takes the decor view's laid-out size; the qualifiers ask for a 400x760 dp
        // screen at xhdpi (2x), which is an 800x1520 px display.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }

    private fun printShown(view: View) {
        // isShown is false when this view or any ancestor is not VISIBLE, so returning here skips
        // whole hidden subtrees.
        if (!view.isShown) return
        // A Button is a TextView, so a labelled button prints as text; the button line covers
        // clickable views with blank or no text that have a content description.
        if (view is TextView && view.text.isNotBlank()) println("text:   ${view.text}")
        else if (view.isClickable && view.contentDescription != null) println("button: ${view.contentDescription}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i))
    }
}
