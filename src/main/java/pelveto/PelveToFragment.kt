/*
 * Shows one unit's video screen as pages whose set depends on the unit's videoCommands. The
 * fragment reads unit id, name and parcelable unit from its arguments, then builds a
 * PelveToPagerAdapter, which it keeps in the field named presenter. The adapter maps page
 * positions to tab types (0 live, 1 playback, 2 files) and creates or restores one child
 * controller per page. The page listener and the toolbar buttons look up positions and children in
 * the adapter's tabTypes and controllers maps, and forward user actions to the PelveToPresenter.
 * setupViewPager must run before onCreateView reads tabTypes.
 */
package pelveto

import access.AccessLevel
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager
import app.AppContext
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesFragment
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamController
import com.jalberix.bravaro.presentation.video.pelveto.livestream.UnitLivestreamFragment
import com.poweriotsolutions.powernav.R
import databinding.UnitVideoBinding
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.model.PlaybackUnit
import app.video.timeline.VideoTimelineFragment as PlaybackController
import prefs.SharedPrefs
import app.ui.BaseMvpView
import app.ui.BaseViewStateScreen
import util.ImageSizing

class PelveToFragment(
    args: Bundle,
) : BaseViewStateScreen<PelveToView, PelveToPresenter, PelveToViewState>(args),
    PelveToView,
    UnitLivestreamFragment.OnStreamsSavedListener {

    /**
     * Bundle.getLong gives 0 when the key is absent, and the name and unit are null when absent.
     */
    private val unitId: Long = args.getLong(ARGS_UNIT_ID)
    private val unitName: String? = args.getString(ARGS_UNIT_NAME)
    /**
     * API 33+ uses the typed getParcelable overload, and older releases use the deprecated untyped
     * one. Both yield null when nothing was stored.
     */
    private val unit: PlaybackUnit? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        args.getParcelable(ARGS_UNIT, PlaybackUnit::class.java)
    } else {
        @Suppress("DEPRECATION")
        args.getParcelable(ARGS_UNIT)
    }

    private lateinit var binding: UnitVideoBinding
    /**
     * Holds the pager adapter, not the MVP presenter. It is reused when the view is recreated, so
     * tabTypes and controllers persist.
     */
    private var presenter: PelveToPagerAdapter? = null
    private val basePresenter: PelveToPresenter
        get() = getPresenter()

    companion object Factory {
        private const val ARGS_UNIT_ID = "UnitId"
        private const val ARGS_UNIT_NAME = "UnitName"
        private const val ARGS_UNIT = "unit"

        // The unit may be null, in which case the adapter builds no tabs.
        fun newInstance(unitId: Long, unitName: String?, unit: PlaybackUnit?): PelveToFragment {
            return PelveToFragment(
                Bundle().apply {
                    putLong(ARGS_UNIT_ID, unitId)
                    putString(ARGS_UNIT_NAME, unitName)
                    putParcelable(ARGS_UNIT, unit)
                }
            )
        }
    }

    /**
     * Page contents are decided once in init from the unit's commands. Pages are then filled
     * lazily by configureRouter.
     */
    class PelveToPagerAdapter(
        private val parentController: Controller,
        private val unit: PlaybackUnit?,
        private val unitId: Long,
        private val unitName: String?
    ) : RouterPagerAdapter(parentController) {
        /**
         * Filled only for pages whose router has been configured, so lookups by position can
         * return null.
         */
        val controllers = mutableMapOf<Int, Controller>()
        /**
         * Positions are contiguous from 0 in the fixed order live, playback, files.
         */
        val tabTypes = mutableMapOf<Int, Int>()

        init {
            val cmds = unit?.videoCommands ?: listOf()
            val tcmds = cmds.toSet()
            var tabNumber = 0

            // Example: commands ["_video_download", "_video_live"] give {0:0, 1:2}. Playback is
            // added only when both "_video_playback" and "_video_timeline" are present.
            if (tcmds.contains("_video_live")) {
                tabTypes[tabNumber++] = 0
            }
            if (tcmds.contains("_video_playback") && tcmds.contains("_video_timeline")) {
                tabTypes[tabNumber++] = 1
            }
            if (tcmds.contains("_video_download")) {
                tabTypes[tabNumber++] = 2
            }
            // With no tabs, getCount returns 0 and the pager is empty; only a debug log records
            // it.
            if (tabTypes.isEmpty()) {
                Log.d("PagerAdapter", "No video tabs available for unit: $unitId")
            }
        }

        /**
         * Reaches only children already created by configureRouter and implementing BaseMvpView.
         * deactivateChildren does the same with false.
         */
        fun activateChildren() {
            controllers.forEach{ c -> (c.value as? BaseMvpView)?.let { it.setBusy(true) } }
        }

        fun deactivateChildren() {
            controllers.forEach{ c -> (c.value as? BaseMvpView)?.let { it.setBusy(false) }  }
        }

        override fun configureRouter(router: Router, position: Int) {
            // An unknown position or tab type throws IllegalStateException via error().
            val tabType = tabTypes[position] ?: error("No such tab")
            val tag = when(tabType) {
                0 -> "LiveStreamController"
                1 -> "PlaybackController"
                2 -> "FilesController"
                else -> error("Unknown tab")
            }
            // A router without a root gets a fresh controller. A restored router's existing
            // controller is found by tag, and a missing one throws.
            val controller = if (!router.hasRootController()) {
                when (tabType) {
                    0 -> LiveStreamController(unitId, unitName, unit)
                    1 -> PlaybackController(unit)
                    2 -> UnitFilesFragment(unit)
                    else -> error("Unknown tab")
                }
            } else {
                router.getControllerWithTag(tag) ?: error("Missing controller with tag: $tag")
            }

            controllers[position] = controller

            // The tag set here is what getControllerWithTag matches on a later call.
            router.setRoot(
                RouterTransaction.with(controller)
                    .tag(tag)
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
            router.rebindIfNeeded()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (tabTypes[position]) {
                // Uses the parent's activity, so a title requested while detached throws on the
                // !!.
                0 -> parentController.activity!!.getString(R.string.live_stream)
                1 -> parentController.activity!!.getString(R.string.playback)
                2 -> parentController.activity!!.getString(R.string.files)
                else -> error("No such tab")
            }
        }

        override fun getCount(): Int = tabTypes.size
        /**
         * The empty body skips the base adapter's teardown of the page's router.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
    }


    private fun setupViewPager(){
        // Creates the adapter only on the first view creation, with no pages saved to state.
        val presenter = if (this.presenter==null){
            PelveToPagerAdapter(this, unit, unitId, unitName).apply {
                setMaxPagesToStateSave(0)
            }.also {
                this.presenter = it
            }
        } else {
            this.presenter
        }

        binding.viewPager.adapter = presenter

        binding.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The tab type is looked up per position, because positions shift when a tab is
            // absent.
            override fun onPageSelected(position: Int) {
                // Buttons follow the tab type, not the tab index
                val tabType = presenter?.tabTypes?.get(position)
                binding.deleteFilesButton.visibility =
                    if (tabType == 2) View.VISIBLE else View.GONE
                binding.videoCamButton.visibility = if (tabType == 0) View.VISIBLE else View.GONE
                binding.videoSettingsButton.visibility =
                    if (tabType == 0 && needToShowCamerasVisibilitySettings) View.VISIBLE else View.GONE
                // Both are null when that tab type is absent.
                val livePos = presenter?.tabTypes?.entries?.firstOrNull { it.value == 0 }?.key
                val playbackPos = presenter?.tabTypes?.entries?.firstOrNull { it.value == 1 }?.key

                // Leaving the live tab tells its controller, if created, that it is no longer
                // shown.
                if (livePos != null && position != livePos) {
                    (presenter?.controllers?.get(livePos) as? LiveStreamController)?.onDeselected()
                }

                // Selecting any page other than playback makes the playback controller request its
                // timeline. onTabSelected runs on every selection while a playback tab exists, and
                // its exceptions are caught and ignored.
                if (playbackPos != null) {
                    if (position != playbackPos) {
                        (presenter?.controllers?.get(playbackPos) as? PlaybackController)?.requestTimeline()
                    }
                    try {
                       basePresenter.onTabSelected()
                    } catch (e: Exception){
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Tab labels come from getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

    }

    /**
     * Bitwise check: every EDIT_OTHER bit must be set in the access level, and the preference flag
     * must be on. A missing unit counts as level 0, which hides the settings button.
     */
    private val needToShowCamerasVisibilitySettings: Boolean
        get() = ((unit?.userAccessLevel ?: 0L) and AccessLevel.EDIT_OTHER.value == AccessLevel.EDIT_OTHER.value) &&
            SharedPrefs.get(AppContext.instance).getBoolean("is_need_to_show_cameras_visibility_settings")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?
    ): View {
        binding = UnitVideoBinding.inflate(inflater, container, false)
        // binding must already be inflated here, since setupViewPager writes to it.
        setupViewPager()
        binding.toolbar.title = unitName
        binding.toolbar.setNavigationOnClickListener { onBackClicked() }
        binding.videoCamButton.setOnClickListener{ onCamClicked() }

        // Initial state; the page listener later overrides it per tab.
        ImageSizing.setVisible(needToShowCamerasVisibilitySettings, binding.videoSettingsButton)
        binding.videoSettingsButton.setOnClickListener{ onSettingsClicked() }
        binding.deleteFilesButton.setOnClickListener{ onFilesClicked() }

        // Sets the button state for page 0, which the listener does not report on creation.
        // Example: tabTypes {0:2} hides camera and settings and shows delete. With no tabs,
        // firstKey is null and only camera and settings are hidden.
        val firstKey = presenter?.tabTypes?.get(0)
        if (firstKey != 0) {
            binding.videoCamButton.visibility = View.GONE
            binding.videoSettingsButton.visibility = View.GONE
            val firstTabIsFiles = presenter?.tabTypes?.get(0) == 2
            if (firstTabIsFiles) {
                binding.deleteFilesButton.visibility = View.VISIBLE
            }
        }

        // Status and navigation bar insets become top and bottom margins of the root. Consuming
        // them stops children from applying them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root){ v, windowInsets ->
            val params = v.layoutParams as ViewGroup.MarginLayoutParams

            val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            params.bottomMargin = bottomInset

            val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            params.topMargin = topInset
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }

        return binding.root
    }

    override fun createPresenter(): PelveToPresenter = component.presenter()

    override fun createViewState(): PelveToViewState = PelveToViewState()

    override fun reloadUnit() {
        // Does nothing without a unit.
        unit?.let { basePresenter.loadVideoUnit(it) }
    }

    override fun setBusy(busy: Boolean) {
        // Ignored once detached from an activity. Otherwise the busy flag is pushed to each
        // created child.
        if (activity == null) return
        if (busy)
            presenter?.activateChildren()
        else
            presenter?.deactivateChildren()
    }

    private fun onBackClicked(){
        router.popCurrentController()
    }

    private fun onCamClicked(){
        unit?.let { basePresenter.openVideoCamera(it) }
    }

    private fun onSettingsClicked(){
        unit?.let { basePresenter.openVideoSettings(it) }
    }

    private fun onFilesClicked() {
        // Finds the files tab's position and asks its controller, if created, to share files.
        val firstKey = presenter?.tabTypes?.entries?.firstOrNull { it.value == 2 }?.key
        if (firstKey != null) {
            (presenter?.controllers?.get(firstKey) as? UnitFilesFragment)?.shareFiles()
        }
    }

    override fun showLiveStream(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        // Passes the fragment's own unitId, not the parameter, and registers this fragment to
        // receive onStreamsSaved.
        router.pushController(RouterTransaction.with(UnitLivestreamFragment(
            this.unitId, unitStreamsSettings, this))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    override fun onStreamsSaved(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        // Forwards settings saved in UnitLivestreamFragment to the presenter.
        basePresenter.updateStreamSettings(unitId, unitStreamsSettings)
    }


}
