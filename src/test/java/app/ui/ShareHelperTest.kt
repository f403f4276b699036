/*
 * Drives ShareHelper on a Robolectric activity and reads each intent it starts from the shadow
 * activity's queue of started activities. One test unwraps a chooser to reach the shared text. The
 * other test changes the default locale in a loop, so the @After restores the saved default and
 * later tests are unaffected.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShareHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun sharesCoordinatesThroughAChooser() {
        ShareHelper(activity).shareLocation("55.75, 37.62")

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share location", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser carries the actual share intent as EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("55.75, 37.62", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun feedbackPageIsLocalisedOnlyForSpanishAndRussian() {
        // Each pair is a default language and the expected last path segment. "de" and "en" both
        // give "en", so only ru and es get their own page.
        for ((language, page) in listOf("ru" to "ru", "es" to "es", "de" to "en", "en" to "en")) {
            Locale.setDefault(Locale(language))
            ShareHelper(activity).openFeedback()

            // Each pass takes the next started activity, so every openFeedback call is checked
            // against its own intent.
            val view = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(page, view.data!!.pathSegments.last())
        }
    }
}
