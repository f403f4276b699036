package local

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (at most 5 s). */
fun awaitOnMainLooper(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
