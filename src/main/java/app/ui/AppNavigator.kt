package app.ui

import app.accounts.AccountScreen
import app.accounts.AccountsController
import app.interactor.ClearSettings
import app.interactor.GetItems
import app.main.RootController
import app.model.PlaybackUnit
import app.onboarding.SensorsOnboardingController
import app.model.VideoFilesModel
import app.reports.ItemModel
import app.reports.ItemType2
import app.reports.ReportLaunch
import app.unitmenu.UnitDetailsController
import app.video.timeline.CameraChooserDialog
import app.video.timeline.DatePickerDialog
import app.video.timeline.PlaybackController
import app.video.timeline.TimePickerDialog
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesRouter
import com.jalberix.bravaro.presentation.video.pelveto.files.VideoFilesController
import com.jalberix.bravaro.presentation.video.pelveto.playback.FullScreenPlayerController
import entities.UnitItem
import local.LocalComponent
import map.UnitListController
import model.GeoFence
import pelveto.PelveToFragment
import sn.PromoSource
import java.util.Calendar
import java.util.Locale

/**
 * Where the screens lead, on the activity's router: the start (accounts, main shell), the main
 * shell's tabs, and the screens and dialogs pushed over them.
 */
class AppNavigator(private val activity: MainActivity, private val data: LocalComponent) : UnitFilesRouter {

    private val router: Router get() = activity.router

    private val rootController: RootController?
        get() = router.backstack.firstOrNull()?.controller as? RootController

    /** The main shell with its tabs. */
    fun openMainScreen() {
        router.setRoot(RouterTransaction.with(RootController()))
    }

    /**
     * The tree holds no first-start screen of its own: the first start ends here (ClearSettings
     * clears its flag) and the main shell opens.
     */
    fun openStartScreen(isFirst: Boolean) {
        if (isFirst) ClearSettings(data.streamsRepository).execute { }
        openMainScreen()
    }

    /** The stored accounts to pick one from. */
    fun openHome(isFirst: Boolean) {
        openAccounts(AccountScreen.LIST)
    }

    /** No account yet: the accounts screen, which starts the web login of a new one. */
    fun openSetup(isFirst: Boolean) {
        openAccounts(AccountScreen.NEW_LOGIN)
    }

    /** The stored login no longer works: the accounts screen, logging in anew. */
    fun openLogin() {
        openAccounts(AccountScreen.NEW_LOGIN)
    }

    private fun openAccounts(mode: AccountScreen) {
        router.setRoot(RouterTransaction.with(AccountsController(mode)))
    }

    /** The tracks tab, set up for the unit. */
    fun openTracking(unit: PlaybackUnit) {
        rootController?.openTab(9, unit)
    }

    /** The reports tab, with the first of the units as its object; the screens over the shell close. */
    fun openReport(ids: List<Long>) {
        router.popToRoot()
        val id = ids.firstOrNull() ?: return rootController?.openTab(2, null) ?: Unit
        GetItems(data.unitRepository).execute { result ->
            val unit = result.fold({ null }, { units -> units.firstOrNull { it.id == id } })
            rootController?.openTab(2, unit?.let { ItemModel(it.id, 0, ItemType2.UNITS, it.iconUrl, null, it.name) })
        }
    }

    /** The reports tab for the units of the launch; the tab keeps no interval of its own. */
    fun submit(launch: ReportLaunch) {
        openReport(launch.ids.filterNotNull())
    }

    /** Shares the units' coordinates ("lat, lon", one unit a line) through the system share sheet. */
    fun openShareLocation(ids: LongArray) {
        GetItems(data.unitRepository).execute { result ->
            result.fold({ }, { units ->
                val coordinates = units.filter { it.id in ids }.mapNotNull { it.position }
                    .joinToString("\n") { String.format(Locale.US, "%.7f, %.7f", it.latitude, it.longitude) }
                if (coordinates.isNotEmpty()) ShareHelper(activity).shareLocation(coordinates)
            })
        }
    }

    /** The tree holds no promo screen (the promo is the units list's card); nothing opens. */
    fun openPromo(source: PromoSource) = Unit

    /** The tree holds no screen that edits a unit; nothing opens. */
    fun openEditUnit(unit: PlaybackUnit) = Unit

    /**
     * The sensors onboarding is due: the unit menu (its details) closes and the onboarding shows,
     * until it is skipped or finished.
     */
    fun closeMenu() {
        closeUnitDetails()
        activity.openController(SensorsOnboardingController())
    }

    /** Closes the unit details (the unit menu) wherever they are shown. */
    fun closeUnitDetails() {
        findController(listOf(router)) { it is UnitDetailsController }?.handleBack()
    }

    /** The tree holds no geofence screen: the units inside the geofence are listed. */
    fun openGeoFence(geoFence: GeoFence, units: List<PlaybackUnit>, bounds: Any? = null) {
        val items = units.map { UnitItem(it.id, it.name, geoFence.name) }.toTypedArray()
        router.pushController(RouterTransaction.with(UnitListController(items, object : UnitListController.Listener {
            override fun onUnitSelected(unitId: Long?, unitName: String) = Unit
        })))
    }

    /** The unit's video; the unit becomes the selected one, which the playback reads. */
    fun openPelveTo(unitId: Long, name: String, fromMap: Boolean, unit: PlaybackUnit) {
        data.sessionRepository.setSelectedUnit(unitId)
        activity.openController(PelveToFragment.newInstance(unitId, name, unit))
    }

    override fun openFiles(unit: PlaybackUnit, titleTime: String, files: List<VideoFilesModel>) {
        activity.openController(VideoFilesController(unit, titleTime, files))
    }

    override fun openFullScreen(videoTimeline: VideoTimelineDomain, startTime: Long, autoPlay: Int, cameraName: String) {
        activity.openController(FullScreenPlayerController(videoTimeline, startTime, autoPlay, cameraName))
    }

    fun showPlayFromDate(dateAndTime: Calendar, preciseTime: Boolean, fromTime: Long?, toTime: Long?, listener: PlaybackController) {
        DatePickerDialog.show(activity, dateAndTime, preciseTime, fromTime, toTime, listener)
    }

    fun showPlayFrom(dateAndTime: Calendar, fromTime: Long?, listener: PlaybackController) {
        TimePickerDialog.show(activity, dateAndTime, fromTime, listener)
    }

    fun applySettings(video: PlaybackUnit.Video, currentCamera: Int, listener: PlaybackController) {
        CameraChooserDialog.show(activity, video, currentCamera, listener)
    }

    private fun findController(routers: List<Router>, match: (Controller) -> Boolean): Controller? {
        for (transaction in routers.flatMap { it.backstack }) {
            val controller = transaction.controller
            if (match(controller)) return controller
            findController(controller.childRouters, match)?.let { return it }
        }
        return null
    }
}
