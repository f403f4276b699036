/*
 * Shows one unit's details in a bottom sheet over the map. The sheet has a unit card on top and a
 * two-page pager below it: page 0 holds info and page 1 holds history, each run by a child
 * controller in its own router. The presenter drives the screen through view callbacks.
 * setTabRange builds the pager and tabs and selects the stored tab, showUnit redraws the card, and
 * setActive switches which child is active. The map and summary screens are told about tab
 * changes, sheet height, sheet state and closing only through events sent with sendEvent to the
 * activity. Events coming back in are handled by eventListener2.
 */
package app.unitmenu

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.viewpager.widget.ViewPager
import apps.InstalledApps
import cards.UnitCard
import cards.UnitCardCompact
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout
import com.jalberix.bravaro.presentation.support.views.SwipeViewPager
import com.poweriotsolutions.powernav.R
import commands.CommandsController
import app.binding.ControllerUnitDetailsBinding
import theme.Dimens
import drivers.AssignDriverController
import history.UnitHistoryController
import info.UnitInfoController
import app.main.RootController
import map.MapActions
import map.MapChild
import map.MapEvents
import app.model.PlaybackUnit as UnitItem
import model.unitStatusText
import popups.createFeedbackDialog
import popups.createSensorsFeedbackDialog
import popups.showUnitActionsMenu
import app.ui.BaseViewStateScreen as BaseMvpController
import app.ui.BaseMvpView
import app.ui.ControllerEvent
import app.ui.EventListener as ControllerEventListener
import app.ui.ScreenEventDispatcher.dispatchEvent as sendEvent
import app.events.UnitHistoryActions
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import rights.AccessRight
import summary.SummaryEvents
import theme.AppTheme
import unitcard.UnitCardPresenter
import unitcard.UnitCardState
import util.dpToPx
import utils.openInNavigator
import java.util.Locale

class UnitDetailsController(
    unitId: Long,
    unitName: String?,
    unitData: UnitItem?,
    summaryState: UnitDetailsController.Companion.SummaryState,
    itemPosition: Int,
) : BaseMvpController<UnitMenuView, UnitMenuContract, UnitDetailsViewState>(), UnitMenuView, BaseMvpView, UnitHistoryController.Host, MapChild {

    /**
     * Assigned in onCreateView; being lateinit, any use before the view is created throws.
     */
    private lateinit var binding: ControllerUnitDetailsBinding

    /**
     * Obtained in onCreateView; while it is null, updateUnitView skips drawing the card and only
     * recomputes the sheet height.
     */
    private var unitPresenter: UnitCardPresenter? = null

    private var unitId: Long = unitId

    private var unitName: String? = unitName

    /**
     * Last unit delivered by showUnit. showActionsMenu does nothing while it is null, and the menu
     * actions read its position and access level.
     */
    private var unit: UnitItem? = null

    /**
     * Unit currently drawn on the card. It starts from the constructor argument and is replaced on
     * every updateUnitView; TabSelectedListener redraws from it when the tab changes.
     */
    private var unitData: UnitItem? = unitData

    /**
     * Which summary list opened this screen; navigateBackFromDetails picks the scroll-back event
     * from it.
     */
    private var summaryState: SummaryState = summaryState

    /**
     * Row position in that summary list, sent back in the scroll event on close.
     */
    private var itemPosition: Int = itemPosition

    /**
     * Created once in setupViewPager and reused afterwards, so the pages map and child routers
     * survive repeated setup.
     */
    private var tabsAdapter: TabsAdapter? = null

    /**
     * Set by requestRefresh and consumed by the next setTabRange, which calls setActive(true) and
     * then clears it.
     */
    private var pendingRefresh: Boolean = false

    /**
     * Copied, together with hasReportTemplates, from the matching unit in showUnits, but only
     * while awaitingUnitData is true; showActionsMenu uses both to decide which items to offer.
     */
    private var hasCommands: Boolean = false

    private var hasReportTemplates: Boolean = false

    /**
     * Last height sent to the map. updateSheetHeight posts a new SetSheetHeight only when the
     * recomputed value differs from it.
     */
    private var sheetHeightPx: Int = 0

    /**
     * Reported by the history child through OnMinVisibleHistoryHeight and added to the sheet
     * height while the history tab is shown.
     */
    private var historyHeightPx: Int = 0

    /**
     * Stays false until the first onTabSelected, so the selection made during tab setup does not
     * reach presenter.onUnitTabSelected.
     */
    private var historyReady: Boolean = false

    /**
     * 0 for the info page and 1 for history, matching the pager positions and the tab order built
     * in setupTabs.
     */
    private var selectedTab: Int = 0

    /**
     * Set once back navigation has popped this controller, so that later updateSheetHeight calls
     * return before sending a height after SetSheetHeight(null). onAttach clears it.
     */
    private var navigatingAway: Boolean = false

    /**
     * Time of the last back press that was handled; navigateBackFromDetails compares against it to
     * debounce.
     */
    private var lastBackPressMillis: Long = 0

    /**
     * Kept, like feedbackDialog, so that a second copy is not shown while one is already showing.
     */
    private var sensorsDialog: AlertDialog? = null

    private var feedbackDialog: AlertDialog? = null

    /**
     * Written only by setEnabledForChildren. showEventDetails makes it false; a refresh, or
     * returning to page 0, makes it true again.
     */
    private var awaitingUnitData: Boolean = true

    /**
     * False only while setTabRange changes the page itself; onPageSelected passes it to
     * saveUnitDetailsTab so the presenter can tell those changes from user swipes.
     */
    private var tabChangeAllowed: Boolean = true

    /**
     * Updated by onSheetStateChanged and setTabRange; onDetach saves its ordinal.
     */
    private var sheetState: SlidingUpLayout.PanelState = SlidingUpLayout.PanelState.Closed

    /**
     * Writes every constructor value into args so the Bundle constructor can rebuild the
     * controller. The keys must match the ones read there and in TabsAdapter.configureRouter.
     */
    init {
        args.putLong("UnitId", this.unitId)
        args.putString("UnitName", this.unitName)
        args.putParcelable("unit", this.unitData)
        args.putInt("FromSummary", this.summaryState.ordinal)
        args.putInt("ItemPositionOnSummary", this.itemPosition)
    }

    /**
     * Receives the events dispatched to this controller. Only the four event kinds tested below
     * have an effect.
     */
    private val eventListener2: ControllerEventListener = object : ControllerEventListener {

        override fun onEvent(e: ControllerEvent) {
            // The history child reports its minimum visible height; the sheet is resized with it
            // and no other branch runs.
            if (e is OnMinVisibleHistoryHeight) {
                historyHeightPx = e.heightPx
                updateSheetHeight()
                return
            }

            // On the history tab, a refresh first clears the history selection, re-enables the
            // children and reactivates the screen. On either tab the pager adapter is then
            // notified.
            if (e is MapEvents.RefreshUnitDetails) {
                if (selectedTab != 0) {
                    // Key 1 is the history page in TabsAdapter.pages, and it exists only after
                    // configureRouter has run for position 1.
                    tabsAdapter?.children()?.get(1)?.let {
                        if (it is UnitChangeable) {
                            it.clearSelection()
                        }
                    }
                    setEnabledForChildren(true)

                    this@UnitDetailsController.setActive(true)
                }

                binding
                    .viewPager
                    .adapter
                    ?.notifyDataSetChanged()
            } else if (e == CloseUnitDetails.INSTANCE) {
                // Pops directly and skips the debounced close sequence in navigateBackFromDetails,
                // so no collapse, scroll or map events are sent.
                this@UnitDetailsController
                    .router
                    .popCurrentController()
            } else if (e is MapEvents.SensorsShown) {
                // Tells the presenter the sensors were opened, then may ask for sensors feedback.
                presenter.onSensorsClick()
                maybeShowSensorsFeedback()
            }
        }
    }

    private fun maybeShowSensorsFeedback() {
        if (presenter.canShowSensorsFeedback()) {
            showSensorsFeedbackDialog()
        }
    }

    // Minimum interval between two handled back presses.
    private val backDebounceMillis: Long = 1000L

    /**
     * Re-checks the keyboard on every global layout. It is registered only while the feedback
     * dialog is open, and this same instance is needed to remove it.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { checkKeyboardVisibility(this) }

    /**
     * Rebuilds the controller from the keys written in init. A missing "FromSummary" reads as 0,
     * which fromOrdinal maps to UNITS_SCREEN.
     */
    constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable<UnitItem>("unit"),
        UnitDetailsController.Companion.SummaryState.fromOrdinal(args.getInt("FromSummary")),
        args.getInt("ItemPositionOnSummary"),
    )

    override fun createPresenter(): UnitMenuContract = component.getUnitMenuPresenterHolder()

    override fun createViewState(): UnitDetailsViewState = UnitDetailsViewState()

    override fun getEventListener(): ControllerEventListener = this.eventListener2

    /**
     * The card presenter is obtained before setupListeners, so a unit passed in args can be drawn
     * at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        unitPresenter = component.unitCardPresenter()
        val viewBinding =
            ControllerUnitDetailsBinding.inflate(inflater, container, false)
        binding = viewBinding
        setupListeners()
        return binding.root
    }

    /**
     * A tap on the card collapses the sheet; if args carried a unit, it is drawn right away,
     * before the presenter delivers one.
     */
    private fun setupListeners() {
        binding.unitCardContainer.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            handleTouch(this, view, motionEvent)
        }
        unitData?.let {
            updateUnitView(it)
        }
    }

    /**
     * Consumes and acts on ACTION_UP only; it returns false for every other action.
     */
    private fun handleTouch(t: UnitDetailsController, view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            t.activity?.let { sendEvent(it, MapEvents.CollapseSheet) }
            return true
        } else {
            return false
        }
    }

    // Reports whether the soft keyboard takes more than a quarter of the screen height.
    private fun checkKeyboardVisibility(t: UnitDetailsController) {
        // Example: a root view 2000 px tall with a visible frame of 1400 px gives a difference of
        // 600, and 600 > 500, so the keyboard counts as visible.
        val rect = Rect()
        t.binding.root.getWindowVisibleDisplayFrame(rect)
        val heightDiff = t.binding.root.rootView.height - rect.height()
        RootController.setKeyboardVisible(heightDiff.toDouble() > 0.25 * t.binding.root.rootView.height)
    }

    /**
     * Adds the tabs in the order info then history, so each tab index equals its pager position
     * and the TabsAdapter key.
     */
    private fun setupTabs(selectedTab: Int) {
        val tabLayout: TabLayout = binding.tabLayout
        val pager: SwipeViewPager = binding.viewPager
        for (pair in listOf<Pair<Int, String>>(
            Pair(R.drawable.info_selector, getString(R.string.page_title_info)),
            Pair(R.drawable.history_selector, getString(R.string.tab_history)),
        )) {
            val iconRes = pair.first
            val title = pair.second
            val tab = tabLayout.newTab()
            val r = LayoutInflater
                .from(activity)
                .inflate(R.layout.tab_unit_details, null)
            r.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
            r.findViewById<TextView>(R.id.title).text = title
            tab.customView = r
            tabLayout.addTab(tab)
        }

        // TabLayout selects the first tab it is given before the listener below exists, so tab 0's
        // selected look has to be set by hand here.
        if (selectedTab == 0) {
            pager.currentItem = 0
            tabLayout.getTabAt(0)?.customView?.let {
                setTabSelected(it, true)
            }

            tabLayout.getTabAt(1)?.customView?.let {
                setTabSelected(it, false)
            }
        }

        // Attached last, so adding the tabs above does not fire it.
        tabLayout.addOnTabSelectedListener(TabSelectedListener(pager, this))
    }

    /**
     * Reuses the existing adapter; its saved state is limited to the two pages.
     */
    private fun setupViewPager() {
        if (tabsAdapter == null) {
            val adapter = TabsAdapter(this)
            adapter.setMaxPagesToStateSave(2)
            tabsAdapter = adapter
        }

        binding.viewPager.adapter = tabsAdapter
        binding
            .viewPager
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                // Records the tab and announces it, then clears the history selection when back on
                // info. After saving the tab it activates only the child at this position,
                // re-enables the children on page 0, and finally refreshes the pager.
                override fun onPageSelected(position: Int) {
                    selectTabFromPager(position)
                    if (selectedTab == 0) {
                        tabsAdapter
                            ?.children()
                            ?.get(1)
                            ?.let {
                                if (it is UnitChangeable) {
                                    it.clearSelection()
                                }
                            }
                    }

                    presenter.saveUnitDetailsTab(position, 1, tabChangeAllowed)
                    tabsAdapter?.activate(position)
                    if (position == 0) {
                        setEnabledForChildren(true)

                        setActive(true)
                    }

                    binding
                        .viewPager
                        .adapter
                        ?.notifyDataSetChanged()
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
            })
    }

    /**
     * Stores the tab before sending UnitTabChanged, so updateSheetHeight and composeUnitView see
     * the new value.
     */
    private fun selectTabFromPager(selectedTab: Int) {
        this.selectedTab = selectedTab
        activity?.let {
            sendEvent(
                it,
                MapEvents.UnitTabChanged(
                    unitId,
                    selectedTab,
                ),
            )
        }
    }

    private fun addLayoutListener() {
        binding.root
            .viewTreeObserver
            ?.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Called after the feedback dialog is submitted or dismissed, undoing addLayoutListener.
     */
    private fun removeLayoutListener() {
        binding.root
            .rootView
            ?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Enabling notifies every child created so far through onUnitChanged; the cast expects each
     * page controller to implement UnitChangeable.
     */
    private fun setEnabledForChildren(enable: Boolean) {
        this.awaitingUnitData = enable
        if (enable) {
            tabsAdapter?.children()?.values?.forEach {
                (it as UnitChangeable).onUnitChanged()
            }
        }
    }

    /**
     * "Yes" records the answer and turns the sensors prompt off for good.
     */
    private fun onSensorsFeedbackYes(t: UnitDetailsController) {
        t.presenter.sendSensorsFeedbackAnswer("yes")
        t.presenter.dismissSensorsFeedbackForever()
    }

    /**
     * "Later" records the answer and only postpones the prompt.
     */
    private fun onSensorsFeedbackLater(t: UnitDetailsController) {
        t.presenter.sendSensorsFeedbackAnswer("later")
        t.presenter.laterSensorsFeedback()
    }

    /**
     * "No" records the answer and opens the free-text feedback dialog.
     */
    private fun onSensorsFeedbackNo(t: UnitDetailsController) {
        t.presenter.sendSensorsFeedbackAnswer("no")
        t.showFeedbackDialog()
    }

    /**
     * Returns without showing anything when there is no activity or the dialog is already open.
     */
    private fun showSensorsFeedbackDialog() {
        val context = activity ?: return
        if (sensorsDialog?.isShowing == true) {
            return
        }

        sensorsDialog =
            createSensorsFeedbackDialog(
                context,
                context.getString(R.string.sensors_feedback_body),
                context.getString(R.string.sensors_feedback_title),
                { onSensorsFeedbackYes(this) },
                { onSensorsFeedbackLater(this) },
                { onSensorsFeedbackNo(this) })
        sensorsDialog?.show()
    }

    /**
     * Flips the selected state on the tab's icon and title, so their selector resources show the
     * active or inactive look.
     */
    private fun setTabSelected(tabView: View, isSelected: Boolean) {
        val icon: ImageView = tabView.findViewById<
            ImageView
            >(
            R.id.icon,
        )

        val title: TextView = tabView.findViewById<
            TextView
            >(
            R.id.title,
        )

        icon.isSelected = isSelected
        title.isSelected = isSelected
    }

    /**
     * Stores the unit, resets the card presenter, and passes it the id, position and status text
     * before asking for the address. The card is then recomposed; which card appears depends on
     * selectedTab at composition time, so a tab switch needs a new call.
     */
    private fun updateUnitView(unitData: UnitItem) {
        this.unitData = unitData
        unitPresenter?.let { cardPresenter ->
            cardPresenter.clear()
            cardPresenter.setUnit(
                unitData.id,
                unitData.position,
                unitStatusText(
                    unitData,
                    binding.unitCard.context,
                ),
            )
            cardPresenter.requestAddress(unitData.id, unitData.position)

            binding.unitCard.setContent {
                composeUnitView(this, cardPresenter, unitData)
            }
        }

        updateSheetHeight()
    }

    /**
     * Info tab gets the full, rounded UnitCard; any other tab gets UnitCardCompact. Both wire
     * refresh to reloading the unit and close to the debounced back.
     */
    @Composable
    private fun composeUnitView(t: UnitDetailsController, cardPresenter: UnitCardPresenter, unitData: UnitItem) {
        AppTheme {
            if (t.selectedTab == 0) {
                UnitCard(
                    cardPresenter,
                    UnitCardState(unitData),
                    isExpanded = false,
                    shape = RoundedCornerShape(Dimens.cornerRadius),
                    onRefresh = { onUnitRefresh(t) },
                    onClose = { onUnitBack(t) },
                )
            } else {
                UnitCardCompact(
                    UnitCardState(unitData),
                    isExpanded = false,
                    onRefresh = { onHistoryRefresh(t) },
                    onClose = { onHistoryBack(t) },
                )
            }
        }
    }

    /**
     * This and onHistoryRefresh both reload the same unit id through the presenter.
     */
    private fun onUnitRefresh(t: UnitDetailsController) {
        t.presenter.loadUnit(t.unitId)
    }

    /**
     * This and onHistoryBack both go through navigateBackFromDetails, so the one-second debounce
     * applies to them too.
     */
    private fun onUnitBack(t: UnitDetailsController) {
        t.navigateBackFromDetails()
    }

    private fun onHistoryRefresh(t: UnitDetailsController) {
        t.presenter.loadUnit(t.unitId)
    }

    private fun onHistoryBack(t: UnitDetailsController) {
        t.navigateBackFromDetails()
    }

    /**
     * Starts watching the keyboard before the dialog opens. The positive button is disabled after
     * show(), because AlertDialog buttons exist only once the dialog is shown.
     */
    private fun showFeedbackDialog() {
        val activity = activity ?: return
        if (feedbackDialog?.isShowing == true) {
            return
        }

        addLayoutListener()

        feedbackDialog =
            createFeedbackDialog(
                activity,
                activity.getString(R.string.tell_us_a_bit_about),
                view as ViewGroup,
                { feedback -> submitFeedback(activity, this, feedback) },
                { dismissFeedback(this) },
            )

        feedbackDialog?.show()
        feedbackDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
    }

    /**
     * The chart is requested only when InstalledApps returns a non-empty list. Either way the
     * prompt is dismissed for good and keyboard watching stops.
     */
    private fun submitFeedback(activity: Activity, t: UnitDetailsController, feedback: String) {
        if (InstalledApps.getApps(activity).isNotEmpty()) {
            t.presenter.showSensorsChart(feedback)
        }

        t.presenter.dismissSensorsFeedbackForever()
        t.removeLayoutListener()
    }

    private fun dismissFeedback(t: UnitDetailsController) {
        t.presenter.dismissSensorsFeedbackForever()
        t.removeLayoutListener()
    }

    /**
     * Each menu id is checked in a separate if, and the method always returns true, so the menu
     * counts the click as handled.
     */
    private fun handleMenuItem(t: UnitDetailsController, item: MenuItem): Boolean {
        val itemId = item.itemId
        // Sends the command through the presenter, opens CommandsController for this unit and then
        // deactivates this screen.
        if (itemId == R.id.itemSendCommand) {
            t.unit?.let {
                t.presenter.sendCommand(it)
            }
            (t.activity as? MainActivity)?.openController(CommandsController(longArrayOf(t.unitId)))
            t.setActive(false)
        }

        if (item.itemId == R.id.itemShareLocation) {
            t.presenter.shareLocation(longArrayOf(t.unitId))
        }

        if (item.itemId == R.id.itemNavigationApps) {
            t.presenter.openMaps(
                t.unit?.position?.latitude,
                t.unit?.position?.longitude,
            )
        }

        // Locale.US keeps a dot as the decimal separator; latitude 10.1234567 and longitude
        // 20.7654321 become "10.1234567, 20.7654321".
        if (item.itemId == R.id.copyCoordinates) {
            val coordinates = String.format(
                Locale.US,
                "%.7f, %.7f",
                t.unit?.position?.latitude,
                t.unit?.position?.longitude,
            )
            t.presenter.copyCoordinates(coordinates)
        }

        // This branch and the track branch pop this controller before calling the presenter.
        if (item.itemId == R.id.itemMakeReport) {
            t.router.popCurrentController()
            t.presenter.reportUnits(mutableListOf(t.unitId))
        }

        if (item.itemId == R.id.itemBuildTrack) {
            t.router.popCurrentController()
            t.unit?.let {
                t.presenter.trackUnit(it)
            }
        }

        if (item.itemId == R.id.itemEditUnit) {
            t.unit?.let {
                t.presenter.editUnit(it)
            }
        }

        if (item.itemId == R.id.itemAssignDriver) {
            (t.activity as? MainActivity)?.openController(AssignDriverController(t.unit))
        }

        return true
    }

    /**
     * Returns at once while navigating away. Example: tabs 150 px, card 600 px and 12 dp equal to
     * 36 px give 714 px on the info tab; on history with historyHeightPx 400 the height is 1150
     * px. The event is posted to the card view so it runs after the current layout pass.
     */
    private fun updateSheetHeight() {
        if (navigatingAway) {
            return
        }

        if (selectedTab == 0) {
            val newHeight: Int =
                binding.tabLayoutContainer.measuredHeight +
                    binding.unitCard.measuredHeight -
                    dpToPx(
                        12f,
                    )

            if (sheetHeightPx != newHeight) {
                sheetHeightPx = newHeight
                binding.unitCard.post {
                    notifySheetHeight(this)
                }
            }
        } else {
            val newHeight: Int =
                binding.tabLayoutContainer.measuredHeight +
                    binding.unitCard.measuredHeight +
                    historyHeightPx

            if (sheetHeightPx != newHeight) {
                sheetHeightPx = newHeight
                binding.unitCard.post {
                    notifyHistorySheetHeight(this)
                }
            }
        }
    }

    /**
     * Reads sheetHeightPx when the posted task runs, so it sends the latest value rather than the
     * one from when it was posted.
     */
    private fun notifySheetHeight(t: UnitDetailsController) {
        val activity = t.activity
        activity?.let {
            sendEvent(
                it,
                MapEvents.SetSheetHeight(t.sheetHeightPx),
            )
        }
    }

    private fun notifyHistorySheetHeight(t: UnitDetailsController) {
        val activity = t.activity
        activity?.let {
            sendEvent(
                it,
                MapEvents.SetSheetHeight(t.sheetHeightPx),
            )
        }
    }

    /**
     * Builds the pager and tabs, then restores the sheet state from its ordinal, which must be a
     * valid PanelState index. The tab is selected with tabChangeAllowed false, and a refresh left
     * by requestRefresh runs afterwards.
     */
    override fun setTabRange(selectedTab: Int, state: Int) {
        setupViewPager()

        setupTabs(selectedTab)

        sheetState = SlidingUpLayout.PanelState.values()[state]

        activity?.let {
            sendEvent(
                it,
                MapEvents.SetSheetState(
                    sheetState,
                ),
            )
        }

        this.tabChangeAllowed = false

        binding.viewPager.currentItem = selectedTab
        binding.tabLayout.getTabAt(selectedTab)?.select()
        if (pendingRefresh) {
            setActive(true)
            pendingRefresh = false
        }

        this.tabChangeAllowed = true
    }

    /**
     * Does nothing without an activity. True activates only the selected child and reloads the
     * unit from the id in args; false deactivates every child and tells the presenter.
     */
    override fun setActive(isActive: Boolean) {
        if (activity != null) {
            if (isActive) {
                tabsAdapter?.activate(selectedTab)
                presenter.initUnit(args.getLong("UnitId"))
                return
            }

            tabsAdapter?.deactivateAll()
            presenter.onUnitUpdateRequested()
        }
    }

    /**
     * Report templates are offered only when not reloading, and the rights item needs both bits of
     * the mask set. Example: a level holding VIEW but not EXEC_REPORTS fails the equality.
     */
    override fun showActionsMenu(reload: Boolean) {
        if (unit == null) return

        presenter.openUnitDetails()

        val rights = AccessRight.VIEW.mask() or AccessRight.EXEC_REPORTS.mask()
        showUnitActionsMenu(
            binding.menuBinding,
            hasCommands,
            hasReportTemplates && !reload,
            unit?.position != null,
            ((unit?.userAccessLevel ?: 0L) and rights) == rights,
        ) {
            handleMenuItem(this, it)
        }
    }

    override fun hideLoading() {
        super<BaseMvpView>.hideLoading()
    }

    /**
     * Always asks for the unit again; the command and report flags are refreshed only while
     * awaitingUnitData is true.
     */
    override fun showUnits(units: List<UnitItem>) {
        presenter.loadUnit(unitId)
        if (awaitingUnitData) {
            val unit = units.firstOrNull { it.id == unitId }
            if (unit != null) {
                this.hasCommands = unit.hasCommands
                this.hasReportTemplates = unit.hasReportTemplates
            }
        }
    }

    override fun showEvent(event: UnitEvent?, interval: Pair<Long, Long>?) {
        activity?.let {
            sendEvent(it, MapEvents.ShowUnitEvent(event, interval))
        }
    }

    override fun requestRefresh(force: Boolean) {
        presenter.initUnit(unitId)
        pendingRefresh = true
    }

    /**
     * Sends the range only when both ends are present.
     */
    override fun showEventRange(start: UnitEvent?, end: UnitEvent?) {
        if (start != null && end != null) {
            activity?.let {
                sendEvent(it, MapEvents.ShowEventRange(start, end))
            }
        }
    }

    /**
     * Keeps the unit for the menu actions and redraws the card.
     */
    override fun showUnit(unit: UnitItem) {
        this.unit = unit
        updateUnitView(unit)
    }

    override fun showMap(latitude: Double, longitude: Double) {
        openInNavigator(activity as? MainActivity, latitude, longitude, 0)
    }

    /**
     * Only records the state; onDetach persists it.
     */
    override fun onSheetStateChanged(state: SlidingUpLayout.PanelState, animated: Boolean) {
        sheetState = state
    }

    override fun historyPresenter(): UnitHistoryActions = component.getUnitHistoryPresenter()

    override fun showLoading(isCached: Boolean) {
        super<BaseMvpView>.showLoading(isCached)
    }

    override fun onUnitsChanged() {
        presenter.initUnit(unitId)
    }

    /**
     * Always disables the children, even when the event is not forwarded; only types above -2 are
     * sent to the map.
     */
    override fun showEventDetails(event: UnitEvent) {
        setEnabledForChildren(false)
        if (event.type > -2) {
            activity?.let {
                sendEvent(it, MapEvents.SelectUnitEvent(event))
            }
        }
    }

    /**
     * Clears navigatingAway so a re-attached screen reports heights again, then loads data and
     * announces the current tab.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        navigatingAway = false

        presenter.loadInfoTab()
        presenter.initUnit(unitId)

        activity?.let {
            sendEvent(
                it,
                MapEvents.UnitTabChanged(
                    unitId,
                    selectedTab,
                ),
            )
        }
    }

    /**
     * Saves the tab and the sheet state's ordinal; setTabRange turns that ordinal back into a
     * PanelState.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        presenter.saveUnitDetailsTab(selectedTab, sheetState.ordinal)
    }

    /**
     * Always consumes back, leaving the pop to navigateBackFromDetails.
     */
    override fun handleBack(): Boolean {
        navigateBackFromDetails()
        return true
    }

    /**
     * Example: presses at 10000 and 10800 ms are 800 apart, which is not above 1000, so the second
     * is ignored; a press at 11001 is handled. Nothing happens when the backstack is empty.
     */
    private fun navigateBackFromDetails() {
        val now = System.currentTimeMillis()
        if ((now - lastBackPressMillis) <= backDebounceMillis) {
            return
        }

        lastBackPressMillis = now

        val backstack = router.backstack
        if (!backstack.isEmpty()) {
            router.popCurrentController()

            activity?.let {
                sendEvent(
                    it,
                    MapEvents.CollapseSheet,
                )
            }

            // Set before the close events, so any height update they cause returns early in
            // updateSheetHeight.
            navigatingAway = true

            activity?.let {
                sendEvent(
                    it,
                    MapEvents.UnitDetailsClosed,
                )
            }

            // NO_SCREEN sends no scroll event.
            when (summaryState) {
                SummaryState.UNITS_SCREEN -> {
                    activity?.let {
                        sendEvent(
                            it,
                            SummaryEvents.ScrollToUnit(itemPosition),
                        )
                    }
                }

                SummaryState.GEO_FENCES_SCREEN -> {
                    activity?.let {
                        sendEvent(
                            it,
                            SummaryEvents.ScrollToGeofence(itemPosition),
                        )
                    }
                }

                else -> {
                }
            }

            activity?.let {
                sendEvent(
                    it,
                    MapEvents.ShowUnitsOnMap(true),
                )
            }

            // A null height releases the sheet height set while this screen was shown.
            activity?.let {
                sendEvent(
                    it,
                    MapEvents.SetSheetHeight(null),
                )
            }

            activity?.let {
                sendEvent(
                    it,
                    MapActions.ClearSelection,
                )
            }
        }
    }

    /**
     * Gives each of the two pages its own router. pages keys controllers by position and is filled
     * only in configureRouter.
     */
    private class TabsAdapter(controller: Controller) : RouterPagerAdapter(controller) {

        private val host: Controller = controller

        private var pages: MutableMap<Int, Controller>

        init {
            this.pages = LinkedHashMap()
        }

        /**
         * Fixed at two pages, matching the two tabs added in setupTabs.
         */
        override fun getCount(): Int = 2

        /**
         * A fresh router gets a new child; a restored router reuses the existing child found by
         * its tag. The history page receives the host cast to UnitDetailsController as its Host.
         */
        override fun configureRouter(
            router: Router,
            position: Int,
        ) {
            if (!router.hasRootController()) {
                this.pages[position] = if (position == 0) {
                    UnitInfoController(
                        this.host.args.getLong("UnitId"),
                        this.host.args.getString("UnitName"),
                        this.host.args.getBoolean("IsFromMap"),
                    )
                } else {
                    UnitHistoryController(
                        this.host.args.getLong("UnitId"),
                        this.host.args.getString("UnitName"),
                        this.host as UnitDetailsController,
                    )
                }
            } else {
                this.pages[position] =
                    if (position == 0) {
                        router.getControllerWithTag(
                            UnitInfoController.tag,
                        ) as UnitInfoController
                    } else {
                        router.getControllerWithTag(
                            UnitHistoryController.tag,
                        ) as UnitHistoryController<*>
                    }
            }

            // The tag is set on the transaction so getControllerWithTag finds the child after
            // restoration.
            val child = this.pages[position]
            if (child != null) {
                router.setRoot(
                    RouterTransaction.with(child).tag(if (position == 0) UnitInfoController.tag else UnitHistoryController.tag).pushChangeHandler(
                            FadeChangeHandler(
                                false,
                            ),
                        ).popChangeHandler(
                            FadeChangeHandler(
                                false,
                            ),
                        ),
                )
            }
            router.rebindIfNeeded()
        }

        /**
         * Returns the live map; a page appears in it only after its router has been configured.
         */
        fun children(): Map<Int, Controller> = this.pages

        /**
         * Deactivates every child that is a BaseMvpView.
         */
        fun deactivateAll() {
            val iterator = this.pages.entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next().value
                if (next is BaseMvpView) {
                    next.setActive(false)
                }
            }
        }

        /**
         * Activates the child whose key equals position and deactivates all the others.
         */
        fun activate(position: Int) {
            val iterator = this.pages.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val next = entry.value
                if (next is BaseMvpView) {
                    next.setActive(entry.key == position)
                }
            }
        }
    }

    /**
     * On selection it moves the pager, marks the tab view and redraws the card, so the full or
     * compact card matches the tab. The presenter hears about selections only from the second one
     * onward.
     */
    class TabSelectedListener(private val pager: SwipeViewPager, private val controller: UnitDetailsController) : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                pager.currentItem = tab.position
                controller.setTabSelected(tab.view, true)

                controller.unitData?.let {
                    controller.updateUnitView(it)
                }

                if (controller.historyReady) {
                    controller.presenter.onUnitTabSelected(tab.position)
                }

                controller.historyReady = true
            }
        }

        /**
         * Clears the selected look on the tab being left.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab != null) {
                controller.setTabSelected(tab.view, false)
            }
        }

        override fun onTabReselected(p0: TabLayout.Tab?) {
        }
    }

    /**
     * Singleton event; equality depends only on the type, so the comparison in eventListener2
     * matches INSTANCE.
     */
    class CloseUnitDetails private constructor() : ControllerEvent {

        override fun equals(other: Any?): Boolean = if (this === other) {
            true
        } else if (other !is CloseUnitDetails) {
            false
        } else {
            true
        }

        override fun hashCode(): Int = 707780083

        override fun toString(): String = "CloseUnitDetails"

        companion object {
            val INSTANCE: CloseUnitDetails = CloseUnitDetails()
        }
    }

    /**
     * Value event carrying a height in pixels; two instances are equal when heightPx is equal.
     */
    class OnMinVisibleHistoryHeight(val heightPx: Int) : ControllerEvent {

        override fun equals(other: Any?): Boolean = if (this === other) {
            true
        } else if (other !is OnMinVisibleHistoryHeight) {
            false
        } else if (this.heightPx != other.heightPx) {
            false
        } else {
            true
        }

        override fun hashCode(): Int = Integer.hashCode(this.heightPx)

        override fun toString(): String = "OnMinVisibleHistoryHeight(heightPx=" + this.heightPx + ')'
    }

    companion object {

        /**
         * The ordinals are stored in args under "FromSummary", so reordering the entries changes
         * how saved arguments are read back.
         */
        enum class SummaryState {
            UNITS_SCREEN,
            GEO_FENCES_SCREEN,
            NO_SCREEN,
            ;

            companion object {
                // Unknown or missing ordinals fall back to NO_SCREEN.
                fun fromOrdinal(num: Int?): SummaryState {
                    // For example, fromOrdinal(1) yields GEO_FENCES_SCREEN, the value that init
                    // stores for that entry.
                    return entries.firstOrNull {
                        (num != null) && (it.ordinal == num)
                    } ?: NO_SCREEN
                }
            }
        }
    }
}
