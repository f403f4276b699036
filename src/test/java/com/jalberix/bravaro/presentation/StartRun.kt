package com.jalberix.bravaro.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import app.main.RootController
import androidx.recyclerview.widget.RecyclerView
import com.poweriotsolutions.powernav.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.ServerState
import java.io.File

/**
 * The start command (README): MainActivity against the stand-in server, seeded from the file that
 * the system property "seed" names (else stubs/standin/server/seed.json). The splash logs in with
 * the stored token and opens the main shell (while the activity launches, so the splash is gone
 * before its first frame), whose menu entries are then tapped one by one; each screen reached is
 * saved as a picture under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartRun {

    private val screens = File("target/screens").apply { mkdirs() }

    private fun save(start: AppStart, name: String) {
        val view = start.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File(screens, "$name.png").absolutePath}")
    }

    @Test
    fun start() {
        val start = AppStart(seedFile = System.getProperty("seed")?.let(::File) ?: ServerState.seedFile())
        try {
            assertTrue("the main shell opens", start.runUntil { start.root is RootController })
            start.runUntil(3000) { false }
            save(start, "01-main")
            val entries = start.activity.findViewById<RecyclerView>(R.id.navigationMenu).adapter!!.itemCount
            for (position in 0 until entries) {
                start.tapMenu(position)
                start.runUntil(3000) { false }
                save(start, "%02d-menu-%d".format(position + 2, position))
            }
        } finally {
            start.stop()
        }
    }
}
