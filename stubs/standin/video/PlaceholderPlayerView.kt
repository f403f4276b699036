// Stand-in for the video player of the unit cameras (live streams and recorded files): nothing is
// decoded or fetched; the view shows a placeholder frame with the camera's title, the source it was
// given and the play time, and keeps a play position that runs while playing, as a player would.
package standin.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.View

class PlaceholderPlayerView(context: Context) : View(context) {

    /** The camera (channel) shown. */
    var chId: Int = 0
    var title: String = ""

    var source: String? = null
        private set
    private var running = false
    private var positionMs = 0L
    private var resumedAt = 0L

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 32f }
    private val tick = Runnable { invalidate() }

    /** Starts (or resumes) playing source from fromMs. */
    fun play(source: String?, fromMs: Long = position()) {
        this.source = source
        positionMs = fromMs
        resumedAt = SystemClock.elapsedRealtime()
        running = true
        invalidate()
    }

    fun pause() {
        positionMs = position()
        running = false
        invalidate()
    }

    /** Shows the frame at ms without playing. */
    fun seekTo(ms: Long) {
        positionMs = ms
        resumedAt = SystemClock.elapsedRealtime()
        invalidate()
    }

    fun stop() {
        running = false
        positionMs = 0
        invalidate()
    }

    fun isRunning(): Boolean = running

    /** The play position, in ms. */
    fun position(): Long = if (running) positionMs + SystemClock.elapsedRealtime() - resumedAt else positionMs

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.DKGRAY)
        val seconds = position() / 1000
        val lines = listOf(title, source ?: "-", "%02d:%02d%s".format(seconds / 60, seconds % 60, if (running) "  >" else "  ||"))
        lines.forEachIndexed { i, line -> canvas.drawText(line, 16f, 48f + i * 40f, textPaint) }
        if (running) postDelayed(tick, 1000)
    }
}
