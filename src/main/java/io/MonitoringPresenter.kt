package io

import app.interactor.SyncUnitStates
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain
import events.AccountBadgeEvent
import events.ViewSubscriber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import so.UnitMapper
import app.ui.EventBinder

/**
 * Loads the monitored units for the map (again on every UNIT_UPDATE while the map is shown) and
 * the saved card settings; a closed card is remembered.
 */
class MonitoringPresenter(
    private val getUnits: SyncUnitStates,
    private val sessionRepository: SessionRepository,
    subscriber: ViewSubscriber
) : EventBinder<MonitoringView>(subscriber) {

    private var settings = MonitoringCardSettingsDomain()

    override fun onViewAttached(view: MonitoringView) {
        super.onViewAttached(view)
        setRestoreAction(::loadUnits)
        scope.launch {
            settings = withContext(Dispatchers.IO) { sessionRepository.getMonitoringSettings() }
            withView { it.onSettingsChanged(settings, settings.tab) }
        }
    }

    /**
     * The map is ready: the units are loaded and kept up to date.
     */
    fun onShown() {
        loadUnits()
        subscribe(AccountBadgeEvent.UNIT_UPDATE, ::loadUnits)
    }

    fun onSettled() = loadUnits()

    /**
     * A refresh of the map is done: the units are loaded again.
     */
    fun onFinished() = loadUnits()

    fun onStatusBarShown() {}

    /**
     * The list of a cluster's units went over the map; the map keeps its units meanwhile.
     */
    fun onClusterSelected() {}

    fun onPanelClosed() {
        settings = settings.copy(state = MonitoringCardSettingsDomain.State.COLLAPSED)
        val saved = settings
        scope.launch(Dispatchers.IO) { sessionRepository.saveMonitoringSettings(saved) }
    }

    private fun loadUnits() {
        getUnits.execute { result ->
            result.fold({ }, { units ->
                withView { view -> view.onUnitsLoaded(units.map { UnitMapper.toPlaybackUnit(it.key, it.value, sessionRepository.getTimeZoneOffset() * 1000) }) }
            })
        }
    }
}
