/*
 * Checks the template use cases for resource 100 through the NotificationGraph repository.
 * templates() loads through GetNotificationTemplatesUseCase and maps the result to UI items,
 * failing the test on any error. serverTemplates() reads the server's stored JSON, so enabling and
 * deleting are checked where they take effect.
 */
package notifications

import com.jalberix.bravaro.domain.entities.NotificationType
import core.Resource
import kotlinx.coroutines.runBlocking
import mapper.NotificationMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The templates tab's server side: the templates of the account listed, one switched off, two
 * deleted in one batch.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationTemplatesTest {

    private val notifications = NotificationGraph()
    private val server = notifications.server
    private val session = notifications.session
    private val repository = notifications.repository

    @After
    fun stop() = notifications.stop()

    private fun templates() = runBlocking { GetNotificationTemplatesUseCase(session, repository).execute() }
        .fold({ error("load failed: $it") }, { NotificationMapper.toUiList(it) })

    private fun serverTemplates() = server.state.resource(100)!!.notifications

    @Test
    fun templatesAreListedFromTheServer() {
        val templates = templates()

        // Order and names are those held by the server; the "Alarm" template maps to the SOS type.
        assertEquals(listOf("Speed 1", "Alarm", "Speed 3"), templates.map { it.title })
        assertEquals(listOf(NotificationType.SPEED, NotificationType.SOS, NotificationType.SPEED), templates.map { it.type })
        assertEquals(listOf(201L, 202L), templates[0].units.map { it.id })
        // "Speed 3" comes with flags 2, the same value that disabling writes in the next test.
        assertEquals(listOf(0, 0, 2), templates.map { it.flags })
    }

    @Test
    fun disablingATemplateSetsItsFlagOnTheServer() {
        val alarm = NotificationMapper.toDomain(templates()[1])

        val result = runBlocking { EnableNotificationUseCase(session, repository).withParams(alarm, false).execute() }

        // The result must carry false, the requested state, and 2, the id of the Alarm template.
        assertEquals(Resource.Success(Triple(false, 2L, 100L)), result)
        // The server's "fl" field for id 2 must now be 2.
        assertEquals(2, serverTemplates().single { it.get("id").asLong == 2L }.get("fl").asInt)
    }

    @Test
    fun twoTemplatesAreDeletedInOneBatch() {
        val (first, second) = NotificationMapper.toDomainList(templates())
        // Batch calls are counted beforehand, so the assertion measures only the delete.
        val batches = server.calls.count { it == "core/batch" }

        runBlocking { DeleteNotificationTemplatesUseCase(session, repository).withParams(listOf(first, second)).execute() }

        // Ids 1 and 2 are gone, leaving only 3.
        assertEquals(listOf(3L), serverTemplates().map { it.get("id").asLong })
        assertEquals(batches + 1, server.calls.count { it == "core/batch" })
    }
}
