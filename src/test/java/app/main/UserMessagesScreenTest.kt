/*
 * Starts the app against a local test server and checks that a message seeded for the user appears
 * as a dialog after login. It then checks that confirming the dialog clears the user's unread
 * messages, both in the app's repositories and in the server's notification list. Each test gets a
 * fresh AppStart, which is stopped afterwards. unread() queries the same repositories that the
 * shell reads from.
 */
package app.main

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.bravaro.presentation.AppStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import messages.FilterMessagesCommand
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The user's messages from the stand-in, shown by the main shell after login. */
@RunWith(RobolectricTestRunner::class)
class UserMessagesScreenTest {
    private val start = AppStart()

    @After
    fun stop() = start.stop()

    /** The user's unread messages as the main shell loads them. */
    private fun unread(): List<*>? = runBlocking(Dispatchers.IO) {
        // withFlag(false) selects unread messages. fold turns a failed query into null, so a
        // failure never passes the size or emptiness checks below.
        FilterMessagesCommand(start.app.data.sessionRepository, start.app.data.messageRepository).withFlag(false).execute()
    }.fold({ null }, { it as List<*> })

    private fun text(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aSeededMessageShowsAfterLoginAndIsDeletedOnTheServerOnceClosed() {
        val message = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && text(it) == "The server is serviced on Sunday night." } }
        assertTrue(start.runUntil { message() != null })
        assertEquals(1, unread()?.size)

        // Confirming the dialog is what clears the message. runUntil then polls until both the
        // repository and the server's notifications are empty.
        message()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        assertTrue(start.runUntil { unread()?.isEmpty() == true })
        assertTrue(start.server.state.user(1)!!.notifications.isEmpty())
    }
}
