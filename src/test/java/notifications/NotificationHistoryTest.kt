/*
 * Tests NotificationHistoryPresenter over a NotificationMessageRepository on the application
 * context and a session fake that answers every call with ServerTime(0). The view fake keeps shown
 * as the texts of the last list passed to showNotifications and empties it on showNoResults or
 * showEmptyState. Each assertion therefore reads what the screen would currently hold.
 */
package notifications

import androidx.test.core.app.ApplicationProvider
import app.notifications.NotificationHistoryPresenter
import app.notifications.NotificationsContract.NotificationsView
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.ServerTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The history tab: the notifications received on the device, filtered by name and interval,
 * refreshed, and deleted.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationHistoryTest {

    private val repository = NotificationMessageRepository(ApplicationProvider.getApplicationContext())
    private val shown = mutableListOf<String>()
    /**
     * apply { clear() } before addAll makes every call replace the list instead of appending to
     * it.
     */
    private val view = fake<NotificationsView> { name, args ->
        when (name) {
            "showNotifications" -> shown.apply { clear() }.addAll((args[0] as List<*>).map { (it as NotificationMessage).text })
            "showNoResults", "showEmptyState" -> shown.clear()
            else -> null
        }
    }
    private val presenter = NotificationHistoryPresenter(repository, fake<SessionRepository> { _, _ -> ServerTime(0) })

    @Test
    fun historyIsFilteredByNameAndInterval() {
        // Adds messages with ids 0 to 2 for unit 201, each text being the name followed by its
        // time.
        listOf("Speed 1" to 100L, "Alarm" to 200L, "Speed 1" to 300L).forEachIndexed { index, (name, time) ->
            repository.addMessage(NotificationMessage(index.toLong(), 201, name, "$name at $time", time))
        }
        presenter.attachView(view)
        // Listed newest first: 300, 200, 100.
        assertEquals(listOf("Speed 1 at 300", "Alarm at 200", "Speed 1 at 100"), shown)

        presenter.filterNotificationsByName("Speed 1", checked = true)
        assertEquals(listOf("Speed 1 at 300", "Speed 1 at 100"), shown)

        // Only the message at 100 falls inside 50 to 150.
        presenter.onIntervalsSelected(listOf(50L to 150L))
        assertEquals(listOf("Speed 1 at 100"), shown)

        // The new message at 120 and the old one at 100 are the only ones in 50 to 150, and
        // "Alarm" shows again, so the name filter is cleared while the interval still applies.
        presenter.deselectAll()
        repository.addMessage(NotificationMessage(9, 202, "Alarm", "Alarm at 120", 120))
        presenter.refresh()
        assertEquals(listOf("Alarm at 120", "Speed 1 at 100"), shown)

        // The message to delete is built with the same values as the stored message with id 0.
        presenter.deleteNotifications(listOf(NotificationMessage(0, 201, "Speed 1", "Speed 1 at 100", 100)))
        assertEquals(listOf("Alarm at 120"), shown)
    }
}
