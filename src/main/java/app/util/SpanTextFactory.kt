package app.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan

/**
 * Texts of event rows drawn in two text appearances.
 */
object SpanTextFactory {
    /**
     * A value with its unit ("95 km/h"): the value in valueStyle, the rest in unitStyle.
     */
    fun styledValue(context: Context, text: String, valueStyle: Int, unitStyle: Int): CharSequence =
        styled(context, text, text.indexOf(' ').let { if (it < 0) text.length else it }, valueStyle, unitStyle)

    /**
     * A date with its time ("12.03.2024 10:15"): the time in timeStyle, the date before it in
     * dateStyle.
     */
    fun styledTime(context: Context, text: String, timeStyle: Int, dateStyle: Int): CharSequence =
        styled(context, text, text.lastIndexOf(' ').coerceAtLeast(0), dateStyle, timeStyle)

    private fun styled(context: Context, text: String, split: Int, headStyle: Int, tailStyle: Int): CharSequence {
        val span = SpannableString(text)
        span.setSpan(TextAppearanceSpan(context, headStyle), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(TextAppearanceSpan(context, tailStyle), split, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
