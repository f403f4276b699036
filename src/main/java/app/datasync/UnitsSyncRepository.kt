package app.datasync

import app.item.ItemLocal
import app.repository.UnitGroupRepository
import app.settings.SessionSettings
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import events.AccountBadgeEvent
import events.EventObservable
import repository.UnitsRepository
import types.ItemType

/**
 * The session's data after login and the monitored-unit uploads. updateName(user id, session id)
 * loads the post-login data (locale, daylight saving, drivers, report templates, map providers)
 * and the account's units, marks the session logged in and tells the screens that the session is
 * restored. saveSelection(user id, added, removed, selected, mode, session id) uploads a changed
 * unit list and stores the units it brings.
 */
class UnitsSyncRepository(
    private val unitsRepository: UnitsRepository,
    private val sessionLocal: SessionSettings,
    private val itemLocal: ItemLocal,
    private val eventObservable: EventObservable
) : UnitGroupRepository {

    override fun updateName(groupId: Long, name: String) {
        val data = unitsRepository.loadPostLoginData(
            userId = groupId,
            resourceId = sessionLocal.getResourceId(),
            mapZones = HashMap(),
            zoneMode = 0,
            timeOffset = sessionLocal.getMapLayer().timeZone.rawOffset / 1000,
            density = 1,
            updateProvidersList = false,
            renderFlags = 0,
            sid = name
        )
        sessionLocal.setDateTimeFormat(data.locale.first)
        data.dst.firstOrNull()?.let { (start, end) ->
            val standard = data.dst.getOrNull(1)
            sessionLocal.setDaylightSavingTime(start, end, standard?.first, standard?.second)
        }
        sessionLocal.setDrivers(data.drivers)
        sessionLocal.setReportTemplates(data.reportTemplates)
        sessionLocal.setMapProviders(data.mapProviders.filterIsInstance<MapProviderData>())
        val units = unitsRepository.fetchItemsByType(groupId, sessionLocal.getResourceId(), name)[ItemType.AVL_UNIT]
        itemLocal.replaceUnits(units.orEmpty().filterIsInstance<UnitData>(), emptyList())
        sessionLocal.updateLoginState()
        eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
        eventObservable.post(AccountBadgeEvent.SESSION_RESTORED)
    }

    override fun saveSelection(
        unitId: Long,
        addedIds: MutableList<Long>,
        removedIds: MutableList<Long>,
        selectedIds: List<Long>,
        groupId: Int,
        name: String
    ) {
        val mode = when (groupId) {
            0 -> MonitoringMode.ALL
            1 -> MonitoringMode.WEB
            else -> MonitoringMode.MANUAL
        }
        val items = unitsRepository.updateMonitoring(unitId, addedIds, removedIds, selectedIds, mode, name, false)
        itemLocal.applyChanges(items)
        eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
    }
}
