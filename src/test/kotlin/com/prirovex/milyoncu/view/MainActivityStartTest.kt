/*
 * Launches the main activity under Robolectric and checks that the splash fragment is visible
 * first. It then advances the main looper by two seconds and expects the start fragment, with its
 * play and join buttons shown. Any error-level log entry from startup fails the test, except one
 * tagged SQLiteDatabase.
 */
package com.prirovex.milyoncu.view

import android.os.Looper
import android.util.Log
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @get:Rule
    val freshApp = FreshApp()

    @Test
    fun splashLeadsToStartScreenWithoutErrors() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FRAG_SPLASH")!!.isVisible)

        // Two seconds of simulated time run every task posted to run by then, so the splash must
        // hand over within that window or the next assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(activity.supportFragmentManager.findFragmentByTag("FRAG_START") is StartFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnPlay).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnJoinUs).visibility)
        // DatabaseHelper probes for the copied database first; SQLite logs that failed open itself.
        val errors = ShadowLog.getLogs().filter { it.type >= Log.ERROR && it.tag != "SQLiteDatabase" }
        // Comparing against an empty list of "tag: msg" strings makes a failure print each
        // offending entry.
        assertEquals(emptyList<String>(), errors.map { "${it.tag}: ${it.msg}" })
    }
}
