package app.item

import app.repository.GroupRepository
import app.settings.SessionSettings
import com.jalberix.bravaro.domain.entities.Group
import events.AccountBadgeEvent
import events.EventObservable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The live states of the watched units. updateGroup starts listening to the server's events
 * every period (ms): each poll applies the changed units and states to the local store and posts
 * UNIT_UPDATE. refreshGroups stops listening. setGroupVisibility keeps the watched unit groups.
 */
class ItemStateRepository(
    private val itemRemote: ItemRemote,
    private val itemLocal: ItemLocal,
    private val sessionLocal: SessionSettings,
    private val eventObservable: EventObservable,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : GroupRepository {

    private var listening: Job? = null

    override fun updateGroup(unitDataId: Long, id: Long?) {
        if (listening?.isActive == true) return
        listening = scope.launch {
            var statesLoaded = false
            while (isActive) {
                try {
                    if (!statesLoaded) {
                        itemLocal.updateUnitStates(itemRemote.getMeasureSettings(sessionLocal.getLocale(), 0, sessionLocal.sessionId).states)
                        statesLoaded = true
                    }
                    poll()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                delay(unitDataId)
            }
        }
    }

    override fun refreshGroups() {
        listening?.cancel()
        listening = null
    }

    override fun setGroupVisibility(one: Int, id: Map<Group, Boolean>) {
        sessionLocal.updateMonitoringGroups(id.filterValues { it }.keys.associate { it.id to it.unitIds }, sessionLocal.isSynced())
    }

    /** One poll of the server's events; true when something changed. */
    fun poll(): Boolean {
        val (events, states) = itemRemote.getEventsAndStates(sessionLocal.getPermissionsByType(false), sessionLocal.sessionId)
        itemLocal.saveUnits(events.units)
        itemLocal.deleteUnits(events.deletedIds)
        itemLocal.updateUnitStates(states.states)
        val changed = events.units.isNotEmpty() || events.deletedIds.isNotEmpty() || states.states.isNotEmpty()
        if (changed) eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
        return changed
    }
}
