/*
 * Builds zone lists for `ZonesView` from two sources. One is a list handed in through `loadZones`;
 * the other is a fresh fetch from `GetDashboardGeoFences`, whose domain entities are mapped to
 * `GeoFence` and `PlaybackUnit`. Both paths sort zones by unit count and toggle the no-units text.
 * After a passed list is shown, the presenter starts item state polling and subscribes to
 * `UNIT_UPDATE`, and each event triggers a fetch. `onVisibilityChanged` drops that subscription,
 * or refetches and subscribes again.
 */
package zones

import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import dashboard.GetDashboardGeoFences
import events.AccountBadgeEvent
import events.ViewSubscriber
import app.interactor.ItemStatePolling
import app.interactor.PostAnalyticsEventInteractor
import so.UnitMapper as PlaybackUnitMapper
import model.GeoFence
import model.GeoFenceMapper
import app.model.PlaybackUnit
import result.AssignmentResult
import app.ui.AppNavigator
import app.ui.EventBinder
import usecase.Resource2
import usecase.execute

class ZonesPresenterImpl(
    private val getDashboardGeoFences: GetDashboardGeoFences,
    private val appNavigator: AppNavigator,
    private val subscriber: ViewSubscriber,
    private var analyticsPostEvent: PostAnalyticsEventInteractor,
    private val listenEvents: ItemStatePolling,
) : EventBinder<ZonesView>(subscriber), ZonesPresenter {

    /**
     * Every reload path ends here, running the use case with `subscribeToZones` as its callback.
     */
    private fun refreshZones() {
        getDashboardGeoFences.let {
            it.execute(::subscribeToZones)
        }
    }

    private fun subscribeToZones(
        result: Resource2<AssignmentResult, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>
    ) {
        // `fold` routes the `AssignmentResult` side to `ignoreZoneChange`, which does nothing, and
        // routes the map side to the view.
        result.fold(::ignoreZoneChange, ::onZonesWithUnitsReady)
    }

    private fun onZonesWithUnitsReady(zonesWithUnits: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>) {
        withView { view -> showZones(zonesWithUnits, view) }
    }

    private fun showZones(
        zones: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>?,
        view: ZonesView
    ) {
        // A null or empty map clears the rows and shows the no-units text.
        if (!zones.isNullOrEmpty()) {
            val list = zones.toList().map { z ->
                Pair(
                    GeoFenceMapper.toGeoFence(z.first),
                    z.second.map { PlaybackUnitMapper.toPlaybackUnit(it.first, it.second) })
            }
            // Ascending by unit count: zones with 3, 0 and 5 units show as 0, 3, 5, and `sortedBy`
            // keeps ties in their original order.
            view.setZones(list.sortedBy { it.second.size })
            view.setNoUnitsVisible(false)
        } else {
            view.setZones(emptyList())
            view.setNoUnitsVisible(true)
        }
    }

    private fun ignoreZoneChange(ignored: AssignmentResult) {

    }

    private fun showZoneList(list: List<Pair<GeoFence, List<PlaybackUnit>>>?, view: ZonesView) {
        // Unlike `showZones`, an empty list leaves the current rows in place and only shows the
        // no-units text.
        if (list.isNullOrEmpty()) {
            view.setNoUnitsVisible(true)
        } else {
            view.setZones(list.map { Pair(it.first, it.second) }.sortedBy { it.second.size })
            view.setNoUnitsVisible(false)
        }

        // Runs on every `loadZones`, whichever branch was taken.
        subscribeToUnitUpdates()
    }

    private fun subscribeToUnitUpdates() {
        // Polling is configured and executed before the `UNIT_UPDATE` listener is registered.
        execute(listenEvents.configure(true))
        subscribe(AccountBadgeEvent.UNIT_UPDATE, this::reloadZonesOnUnitUpdate)
    }

    private fun reloadZonesOnUnitUpdate() {
        refreshZones()
    }

    private fun reloadZonesOnItems() {
        refreshZones()
    }

    private fun reloadZonesFromView() {
        refreshZones()
    }

    private fun ignoreAnalyticsResult(it: Resource2<*, *>) {

    }

    override fun onViewDetached() {
        super.onViewDetached()
    }

    override fun onViewAttached(view: ZonesView) {
        super.onViewAttached(view)
    }

    override fun loadZones(zones: List<Pair<GeoFence, List<PlaybackUnit>>>?) {
        // The restore action refetches from the use case instead of reusing the passed list.
        setRestoreAction(this::reloadZonesOnItems)
        withView { showZoneList(zones, it) }
    }

    override fun onZoneClicked(item: Pair<GeoFence, List<PlaybackUnit>>) {
        // The analytics result is ignored, and navigation runs without waiting for it.
        analyticsPostEvent
            .withEvent(AnalyticsEvent("dashboard_status", "status", "geofence"))
            .execute(::ignoreAnalyticsResult)

        appNavigator.openGeoFence(
            item.first,
            item.second,
            null
        )
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // When hidden, the screen stops reacting to `UNIT_UPDATE`; when shown, it fetches fresh
        // data at once and listens again.
        if (!visible) {
            unsubscribe(AccountBadgeEvent.UNIT_UPDATE)
        } else {
            refreshZones()
            subscribe(AccountBadgeEvent.UNIT_UPDATE, this::reloadZonesFromView)
        }
    }
}
