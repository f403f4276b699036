/*
 * Runs SpeedViewModel, wired through NotificationEditorDependencies to the template, settings,
 * create and update use cases of a logged-in NotificationGraph. Each test loads a template into
 * the view model, changes it through setters or UI events, and saves. save() posts Save and waits
 * on the main looper until the UI state carries a result. Results are checked in the server's
 * stored JSON for resource 100, where "n" holds the name, "un" the unit ids and "trg" the trigger
 * type with its parameters.
 */
package notifications

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.interactor.SettingsChecker
import app.notification.NotificationFlow
import com.google.gson.JsonParser
import domain.units.UnitItem
import domain.usecase.CreateNotificationUseCase
import domain.usecase.UpdateNotificationUseCase
import kotlinx.coroutines.runBlocking
import mapper.NotificationMapper
import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationTypeUiEvent
import notifications.type.UpdateResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import speed.SpeedViewModel

/**
 * The create/edit flow's editor against the stand-in: a new speed notification for two units, a
 * renamed template, and the number a new default name gets.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationEditorTest {

    private val notifications = NotificationGraph()
    private val server = notifications.server
    private val session = notifications.session
    private val repository = notifications.repository
    private val application: Application = ApplicationProvider.getApplicationContext()
    private val viewModel = SpeedViewModel(
        NotificationEditorDependencies(
            application,
            GetNotificationTemplatesUseCase(session, repository),
            SettingsChecker(notifications.data.streamsRepository),
            CreateNotificationUseCase(session, repository),
            UpdateNotificationUseCase(session, repository)
        )
    )

    @After
    fun stop() = notifications.stop()

    /**
     * The server's own list, so a test can read what was saved and can also rewrite what the
     * server holds.
     */
    private fun serverTemplates() = server.state.resource(100)!!.notifications

    private fun save(): UpdateResult? {
        viewModel.handleUiEvent(NotificationTypeUiEvent.Save)
        // awaitMain stops after 5 s without failing, so a save that never finishes shows up as a
        // null result.
        awaitMain { viewModel.uiState.value.result != null }
        return viewModel.uiState.value.result
    }

    @Test
    fun aSpeedNotificationForTwoUnitsIsCreatedOnTheServer() {
        val template = NotificationFlow.createSpeedTemplate(application)
        viewModel.setNotification(false, template)
        // A new template starts as "Speed"; the wait ends once the view model has given it a
        // numbered name.
        awaitMain { viewModel.uiState.value.name != "Speed" }
        val units = listOf(UnitItem(201, "Truck 1", isChecked = true), UnitItem(202, "Van 2", isChecked = true))
        template.units = units
        viewModel.setSelectedUnits(units)
        viewModel.setMaxSpeed(110)

        assertEquals(UpdateResult.SUCCESS, save())
        val created = serverTemplates().last()
        // The server already holds "Speed 1", "Alarm" and "Speed 3", so the lowest free number is
        // 2.
        assertEquals("Speed 2", created.get("n").asString)
        assertEquals(listOf(201L, 202L), created.getAsJsonArray("un").map { it.asLong })
        // The max speed of 110 is stored under "max_speed" in the trigger's parameters, with
        // trigger type "speed".
        assertEquals(JsonParser.parseString("""{"t":"speed","p":{"max_speed":110}}"""), created.get("trg"))
    }

    @Test
    fun aTemplateIsRenamed() {
        // A failed load gives an empty list, and first() then fails the test.
        val templates = runBlocking { GetNotificationTemplatesUseCase(session, repository).execute() }.fold({ emptyList() }, { it })
        viewModel.setNotification(true, NotificationMapper.toUiList(templates).first())
        viewModel.handleUiEvent(NotificationTypeUiEvent.EnterNotificationName("Highway"))

        assertEquals(UpdateResult.SUCCESS, save())
        val renamed = serverTemplates().first()
        assertEquals("Highway", renamed.get("n").asString)
        assertEquals(listOf(201L, 202L), renamed.getAsJsonArray("un").map { it.asLong })
    }

    @Test
    fun aNewDefaultNameGetsTheLowestFreeNumberWhateverTheOrder() {
        // Speed and GIS speed share the numbering: 4, 1 and 2 are taken, in that order.
        serverTemplates().apply {
            // Cleared so that only the four templates written here count.
            clear()
            // Ids run from 1 to 4 in list order.
            listOf("Speed 4" to "speed", "Speed 1" to "speed_gis", "Speed 2" to "speed", "Speed 3" to "alarm").forEachIndexed { index, (name, type) ->
                add(JsonParser.parseString("""{"id":${index + 1},"n":"$name","fl":0,"un":[],"trg":{"t":"$type","p":{}},"act":[]}""").asJsonObject)
            }
        }
        viewModel.setNotification(false, NotificationFlow.createSpeedTemplate(application))
        awaitMain { viewModel.uiState.value.name != "Speed" }

        // Numbers 4, 1 and 2 are taken by speed and GIS speed templates, while "Speed 3" belongs
        // to an alarm, so 3 is the lowest free number.
        assertEquals("Speed 3", viewModel.uiState.value.name)
    }
}
