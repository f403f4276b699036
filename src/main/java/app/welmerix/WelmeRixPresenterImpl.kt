/*
 * Loads units through SearchWelmeRix, maps them to PlaybackUnits and pushes them to the view,
 * recording analytics along the way. setSearching starts each load. Its result is folded either
 * into hiding progress on error, or into posting the unit count and showing the units. A restore
 * action and the connectivity-restored event both rerun the load with progress shown, and onReset
 * records the screen name. The analytics completion callbacks ignore their results.
 */
package app.welmerix

import app.common.analyticsCountLabel
import app.common.analyticsCountValue
import events.AccountBadgeEvent
import events.ViewSubscriber
import core.Resource2
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SetAnalyticsPropertyInteractor
import app.interactor.TrackScreenView
import so.UnitMapper
import so.UnitMapper.toListItems as mapToPlaybackUnits
import app.model.PlaybackUnit
import app.repository.SessionRepository
import app.ui.AppNavigator
import app.ui.EventBinder
import app.usecase.SearchWelmeRix
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import result.AssignmentResult

class WelmeRixPresenterImpl(
    private val searchWelmeRix: SearchWelmeRix,
    subscriber: ViewSubscriber,
    private val appNavigator: AppNavigator,
    private val analyticsTrackScreen: TrackScreenView,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
    private val analyticsPostUserEvent: SetAnalyticsPropertyInteractor,
    private val sessionRepository: SessionRepository
) : EventBinder<WelmeRixView>(subscriber),
    WelmeRixPresenter {

    override fun setSearching(searching: Boolean) {
        // Progress is shown only when asked for, but the search runs either way.
        if (searching) {
            withView(::showProgress)
        }
        searchWelmeRix.execute { resource ->
            handleSearchResult(resource)
        }
    }

    override fun subscribeEvents() {
        setRestoreAction {
            reloadOnResume()
        }
        subscribe(AccountBadgeEvent.CONNECTIVITY_RESTORED) {
            reloadOnConnectivity()
        }
    }

    private fun showProgress(view: WelmeRixView) {
        view.setProgressVisible(true)
    }

    private fun hideProgress(view: WelmeRixView) {
        view.setProgressVisible(false)
    }

    private fun handleSearchResult(resource: Resource2<AssignmentResult, List<AppUnit>>) {
        resource.fold(
            ::onSearchError,
            ::onUnitsLoaded
        )
    }

    /**
     * The error value is not shown; only the progress indicator is hidden.
     */
    private fun onSearchError(error: AssignmentResult) {
        withView(::hideProgress)
    }

    private fun onUnitsLoaded(units: List<AppUnit>) {
        // The count property is posted outside withView, before the view is updated.
        postUnitsCount(units.size)
        withView {
            publishUnits(units, it)
        }
    }

    private fun publishUnits(units: List<AppUnit>, view: WelmeRixView) {
        // Each unit is mapped with the session's time-zone offset multiplied by 1000. The list is
        // then converted to PlaybackUnits for display, and progress is hidden afterwards.
        view.showUnits(mapToPlaybackUnits(units.map { UnitMapper.toPlaybackUnit(it, null, sessionRepository.getTimeZoneOffset() * 1000) }))
        view.setProgressVisible(false)
    }

    private fun reloadOnResume() {
        setSearching(true)
    }

    private fun reloadOnConnectivity() {
        setSearching(true)
    }

    private fun onSearchTracked(resource: Resource2<*, *>) {

    }

    private fun postUnitsCount(unitsCount: Int) {
        // Records the unit count as a user property, with the value formatted by
        // analyticsCountValue.
        analyticsPostUserEvent.setProperty("video_units_count", analyticsCountValue(unitsCount))
            .execute(::onCountTracked)
    }

    private fun onCountTracked(resource: Resource2<*, *>) {

    }

    override fun trackSearch(unitsCount: Int) {
        analyticsPostEvent.withEvent(AnalyticsEvent("search", "units", analyticsCountLabel(unitsCount)))
            .execute(::onSearchTracked)
    }

    override fun openUnit(unit: PlaybackUnit) {
        appNavigator.openPelveTo(unit.id, unit.name, false, unit)
    }

    override fun onReset() {
        analyticsTrackScreen.setScreenName("path_video")
            .execute(::onScreenTracked)
    }

    private fun onScreenTracked(resource: Resource2<*, *>) {

    }
}
