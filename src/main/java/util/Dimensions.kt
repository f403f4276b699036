package util

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels, at the display's density.
 */
fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("floatDpToPx")
fun Float.dpToPx(): Int = dpToPx(this)

val Float.dp: Int
    get() = dpToPx(this)
