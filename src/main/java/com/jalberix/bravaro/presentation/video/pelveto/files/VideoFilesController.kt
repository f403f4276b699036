/*
 * Shows the recorded video files of one unit for a chosen time as a two-column grid, together with
 * a shared timeline, play and pause buttons and an optional child map. The constructor values are
 * written into `args`, so the `Bundle` constructor can rebuild the controller. On each focus
 * change the presenter loads the files. `showFiles` then builds the adapter, and
 * `applyStreamSettings` narrows `files` to `filteredFiles` by camera visibility and shows or hides
 * the map. The adapter's `updateTime` callback drives `seekToFile`, which sets `fileStartTime` and
 * the timeline range. The timeline listeners then use that state to preview, play or finish every
 * visible view holder by adapter index.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoFilesPreviewBinding
import util.hide as visibilityGone
import util.invisible as visibilityInvisible
import util.show as visibilityVisible
import app.map.BaseMapController
import app.map.MapListener
import app.mapobjects.MapObject
import app.model.PlaybackUnit
import app.model.VideoFilesModel
import app.ui.BaseMvpView
import app.ui.BaseViewStateScreen
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.video.pelveto.livestream.UnitLivestreamFragment
import com.jalberix.bravaro.presentation.video.pelveto.livestream.UnitLivestreamFragment.OnStreamsSavedListener
import com.poweriotsolutions.powernav.R
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.concurrent.TimeUnit

class VideoFilesController constructor(
    unitModel: PlaybackUnit?,
    titleTime: String,
    files: List<VideoFilesModel>
) : BaseViewStateScreen<VideoFilesScreen, VideoFilesPresenter, VideoFilesViewState>(),
    VideoFilesScreen, MapListener, OnStreamsSavedListener {

    /**
     * Rebuilds the controller from its saved `args`. The title and file array must be present, or
     * `!!` throws, while the unit may be null.
     */
    constructor(args: Bundle) : this(
        args.getParcelable<Parcelable>(KEY_UNIT) as? PlaybackUnit,
        args.getString(KEY_TITLE_TIME)!!,
        args.getParcelableArray(KEY_FILES)?.map { it as VideoFilesModel }!!
    ) {
        // The secondary constructor body runs after the `init` block, so these restored values
        // replace the field defaults. `filteredFiles` stays empty if it was never saved.
        filteredFiles = args.getParcelableArray(KEY_FILTERED_FILES)?.map { it as VideoFilesModel } ?: emptyList()
        inBackground = args.getBoolean(KEY_IS_IN_BACKGROUND, false)
    }

    companion object {
        private const val KEY_UNIT = "key_unit"
        private const val KEY_TITLE_TIME = "KEY_TITLE_TIME"
        private const val KEY_FILES = "KEY_FILES"
        private const val KEY_FILTERED_FILES = "KEY_FILTERED_FILES"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_IN_BACKGROUND = "KEY_IS_IN_BACKGROUND"
        private const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
        private const val ANALYTICS_CATEGORY_VIDEO_FILES = "watch_video_files"
        private const val ANALYTICS_ACTION_VIDEO_FILES_OFFSET = "video_file_offset"
    }

    private var unitModel: PlaybackUnit? = unitModel
    private val titleTime: String = titleTime
    private val files: List<VideoFilesModel> = files
    /**
     * Subset of `files` whose camera is visible. Its adapter index is what every playback listener
     * uses to find a view holder.
     */
    private var filteredFiles: List<VideoFilesModel> = emptyList()

    private var streamsSettings: UnitStreamsSettings? = null

    private lateinit var binding: VideoFilesPreviewBinding
    private var mapController: BaseMapController? = null
    private var mapObject: MapObject? = null
    /**
     * Becomes true after the first pause, so the map centers on the object only once.
     */
    private var mapAttached: Boolean = false
    /**
     * Follows map visibility. It gates `presenter.setCurrentTime` and is passed to `openFile`.
     */
    private var timelineEnabled = true
    /**
     * Set to true by `setPlayingState(true)`, which shows the play icon after a pause or at
     * timeline end. The drag listener restarts timeline playback only when this is false.
     */
    private var isPlaying: Boolean = true
    private var seekPosition: Long = 0L
    /**
     * Collects the file indices reported by `previewStream` callbacks, so the progress bar hides
     * once every filtered file has reported.
     */
    private var previewedIndices: MutableList<Int> = mutableListOf()

    private var fileStartTime: Long = 0L
    /**
     * Offset of the selected position in whole seconds, e.g. 90500 ms gives 90.
     */
    private var fileOffsetSec = 0L

    private var inBackground = false

    init {
        args.putParcelable(KEY_UNIT, unitModel)
        args.putString(KEY_TITLE_TIME, titleTime)
        args.putParcelableArray(KEY_FILES, files.toTypedArray())
        // Defaults to true when the key was never stored.
        isPlaying = args.getBoolean(KEY_IS_STOPPED, true)
    }

    override fun createPresenter(): VideoFilesPresenter = component.videoFilesPresenter()

    override fun createViewState(): VideoFilesViewState = VideoFilesViewState()

    private var adapter: VideoFilesAdapter? = null

    override fun onRetry() {
        super<VideoFilesScreen>.onRetry()
    }

    override fun handleBack(): Boolean {
        // Hides the grid before the default back handling runs.
        binding.videoFilesRecycler.visibilityGone()
        return super<BaseViewStateScreen>.handleBack()
    }

    /**
     * Result from the livestream settings screen: the settings are kept locally, persisted through
     * the presenter and reapplied to the grid and map.
     */
    override fun onStreamsSaved(unitId: Long, streamsSettings: UnitStreamsSettings) {
        this.streamsSettings = streamsSettings
        presenter.saveStreamsSettings(unitId, titleTime, streamsSettings)
        applyStreamSettings(streamsSettings, false)
    }

    override fun showFiles(settings: UnitStreamsSettings?, notClose: Boolean) {
        // The adapter is assigned even without a view. `unitModel!!` throws if no unit was given.
        // `loadFile` sends the current timeline progress, or 0 when there is no view.
        adapter = VideoFilesAdapter(
            unitModel = unitModel!!,
            loadFile = {
                val time = if (this@VideoFilesController.view != null) binding.timelineView.getCurrentProgress() else 0
                presenter.openFile(it, unitModel!!, timelineEnabled, time, isPlaying)
            },
            updateTime = { time, position ->
                this@VideoFilesController.seekToFile(
                    position = time.toInt(),
                    time = position
                )
            },
            showMessage = this::showMessage
        )

        // Without a view, the settings are neither applied nor stored in `streamsSettings`.
        if (view == null) return

        binding.videoFilesRecycler.apply {
            layoutManager = GridLayoutManager(
                activity,
                2
            )
            adapter = this@VideoFilesController.adapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false

            // Any insertion, such as a `refresh` with new files, scrolls the grid back to the
            // first item.
            adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    binding.videoFilesRecycler.scrollToPosition(0)
                }
            })
        }

        binding.filePreviewProgressBar.visibilityVisible()

        applyStreamSettings(settings, notClose)

        streamsSettings = settings
    }

    /**
     * Called from the adapter with a camera position and a millisecond offset. `first` throws if
     * no filtered file has that position.
     */
    private fun seekToFile(position: Int, time: Long) {
        if (view == null) return

        binding.filePreviewProgressBar.visibilityGone()

        val file = filteredFiles.first { it.getPosition() == position }

        fileStartTime = file.getStartTime()
        fileOffsetSec = time / 1000

        // The range end adds seconds to the file start, so the start time is taken to be in
        // seconds. This matches the `times(1_000L)` conversion in the play handler.
        presenter.loadTimeline(
            unitId = unitModel!!.id,
            startTime = file.getStartTime(),
            finishTime = file.getStartTime() + fileOffsetSec
        )

        // A one-segment track spanning the file start to start plus offset, tagged with the unit's
        // time zone, is set directly on the timeline.
        val track = VideoTimelineDomain(
            file.getStartTime(),
            file.getStartTime(),
            file.getStartTime() + fileOffsetSec,
            listOf(TimelineSegmentDomain(file.getStartTime(), file.getStartTime() + fileOffsetSec))
        )
        track.timeZone = unitModel!!.timeZone
        binding.timelineView.setData(track)
    }

    private fun requestStreams(unitId: Long, cameraList: UnitStreamsSettings) {
        // Passes this controller as the listener, so `onStreamsSaved` receives the edited settings
        // when the livestream screen reports them.
        router.pushController(
            RouterTransaction.with(
                UnitLivestreamFragment(
                    unitId,
                    cameraList,
                    this
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun setPlayingState(isPlayingState: Boolean) {
        if (isPlayingState) {
            binding.pauseIcon.visibilityInvisible()
            binding.playIcon.visibilityVisible()
            this.isPlaying = true
        } else {
            binding.pauseIcon.visibilityVisible()
            binding.playIcon.visibilityInvisible()
            this.isPlaying = false
        }
    }

    /**
     * Truncates both instants to midnight in the given zone, then converts the difference to whole
     * days. A null first time means now. Example: 23:00 on one day and 01:00 two days later give
     * midnights two days apart, so 2. The result is negative when `lastTime` is earlier.
     */
    private fun daysBetween(firstTime: Long?, lastTime: Long, timeZone: SimpleTimeZone): Int {
        val startTime: Long = firstTime ?: System.currentTimeMillis()
        val c1 = Calendar.getInstance(timeZone)
        c1.timeInMillis = startTime
        c1[Calendar.HOUR_OF_DAY] = 0
        c1[Calendar.MINUTE] = 0
        c1[Calendar.SECOND] = 0
        c1[Calendar.MILLISECOND] = 0
        val c2 = Calendar.getInstance(timeZone)
        c2.timeInMillis = lastTime
        c2[Calendar.HOUR_OF_DAY] = 0
        c2[Calendar.MINUTE] = 0
        c2[Calendar.SECOND] = 0
        c2[Calendar.MILLISECOND] = 0
        val diff = c2.timeInMillis - c1.timeInMillis
        return TimeUnit.MILLISECONDS.toDays(diff).toInt()
    }

    private fun showMap() {
        if (view == null) return

        binding.mapContainer.visibilityVisible()

        // `setPopsLastView(false)` keeps the map root on back presses. The controller is read back
        // through the same tag used in the transaction.
        val mapRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        val options = RouterTransaction
            .with(BaseMapController(recordMode = false))
            .tag("LiveStreamMapController222")
        mapRouter.setRoot(options)

        val mapController = mapRouter.getControllerWithTag("LiveStreamMapController222") as BaseMapController
        mapController.setPlaybackUnit(null)
        mapController.setMapListener(this)
        this.mapController = mapController
        timelineEnabled = true

        // The map is marked busy 300 ms after being set as root.
        Handler(Looper.getMainLooper()).postDelayed({
            this.mapController?.setBusy(true)
        }, 300)
    }

    private fun hideMap() {
        if (view == null) return

        // Only the container is hidden. The child map controller stays in the child router.
        binding.mapContainer.visibilityGone()

        timelineEnabled = false
    }

    /**
     * Forwards the flag to the top child controller, provided it is a `BaseMvpView`. Does nothing
     * when the child backstack is empty.
     */
    private fun updateChildRouterBackground(hasBackground: Boolean) {
        if (view == null) return
        val childRouter = getChildRouter(binding.mapContainer)

        val backstack = childRouter.backstack
        if (backstack.isNotEmpty()) {
            val childController = backstack.last().controller
            if (childController is BaseMvpView) {
                childController.setBusy(hasBackground)
            }
        }
    }

    private fun applyStreamSettings(
        streamSettings: UnitStreamsSettings?,
        busy: Boolean
    ) {
        if (view == null) return

        // a file is shown when there are no camera settings or its camera is visible
        fun isSettingsEnabled(id: Int): Boolean {
            // A null settings object or a null camera list keeps every file. With a list, a file
            // needs a visible entry with its position. Example: cameras 1 visible and 2 hidden
            // keep only position 1 and drop positions 2 and 3.
            return streamSettings?.camerasList?.any {
                return@any it.id == id && it.isVisible
            } ?: true
        }
        filteredFiles = files.filter {
            isSettingsEnabled(it.getPosition())
        }
        // Stored so the `Bundle` constructor can restore the filtered grid.
        args.putParcelableArray(KEY_FILTERED_FILES, filteredFiles.toTypedArray())

        // With no settings the map is shown by default, after a 300 ms delay.
        if (streamSettings == null || streamSettings.isMainMapVisible) {
            Handler(Looper.getMainLooper()).postDelayed({
                showMap()
            }, 300)
        } else {
            hideMap()
        }

        if (filteredFiles.isNotEmpty()) {
            binding.footerDisabler.visibilityGone()
        } else {
            binding.filePreviewProgressBar.visibilityGone()
            binding.footerDisabler.visibilityVisible()
            binding.timelineView.stop()
        }

        adapter?.refresh(filteredFiles)
    }

    override fun setBusy(isBusy: Boolean) {
        if (view == null) return

        // True brings the screen to the foreground: the child map gets the flag, the grid shows,
        // and the background flag is cleared in both the field and `args`. False saves and stops
        // the running streams, stops the timeline and hides the grid.
        if (isBusy) {
            updateChildRouterBackground(isBusy)
            binding.videoFilesRecycler.visibilityVisible()
            args.putBoolean(KEY_IS_IN_BACKGROUND, false)
            this.inBackground = false
        } else {
            saveFilePlayingViews()
            binding.timelineView.stop()
            binding.videoFilesRecycler.visibilityGone()

            args.putBoolean(KEY_IS_IN_BACKGROUND, true)
            this.inBackground = true
        }
    }

    // adapter position, channel id
    private var playingViews: MutableList<Pair<Int, Int>> = mutableListOf()
    /**
     * Records the position and channel of each running stream and stops every holder. Only holders
     * currently laid out are found. The loop also visits `itemCount` itself, where no holder
     * exists and the safe calls skip it. An attached adapter is required by `!!`.
     */
    private fun saveFilePlayingViews() {
        // Cleared first, so the list is empty even when there is no view.
        playingViews.clear()
        if (view == null) return

        val rv = binding.videoFilesRecycler
        val lastIndex = rv.adapter?.getItemCount()!!

        for (i in 0..lastIndex) {
            val vh = (rv.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.ViewHolder)
            val binding = vh?.binding
            val channelId = binding?.stream?.chId
            if (binding?.stream?.isRunning() == true) {
                playingViews.add(Pair(i, channelId!!))
            }
            binding?.stream?.stop()
        }
        binding.videoFilesRecycler.visibilityGone()
    }

    /**
     * Map callback. It unlocks scrolling, disables zoom, centers on `mapObject` only before the
     * first pause, resets margins and reports the timeline time when the map is enabled.
     */
    override fun onPlaybackPaused() {
        mapController?.apply {
            lockScroll(false)
            zoomEnabled(false)

            if (!mapAttached) {
                mapObject?.let { centerOnObject(it, true) }
            }
            setMargins(0, 0, 0, 0)
            moveToObject(true)
        }
        mapAttached = true
        if (timelineEnabled) {
            presenter?.setCurrentTime(binding.timelineView.getCurrentTimeSec())
        }
    }

    override fun onChangeBusyStatus(isBusy: Boolean) {
        super<VideoFilesScreen>.onChangeBusyStatus(isBusy)
    }

    override fun onFocusChanged(becomeFocused: Boolean) {
        super<BaseViewStateScreen>.onFocusChanged(becomeFocused)
        // Files are requested on every focus change, even before a view exists.
        presenter.loadFiles(unitId = unitModel!!.id, titleTime = titleTime)

        if (view == null) return
        if (inBackground) {
            binding.videoFilesRecycler.visibilityGone()
        } else {
            binding.videoFilesRecycler.visibilityVisible()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = VideoFilesPreviewBinding.inflate(inflater, container, false)

        binding.toolbar.title = titleTime
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        binding.playIcon.setOnClickListener {
            // Plays each laid-out holder with the file at the same index in `filteredFiles`.
            filteredFiles.forEachIndexed { i, file ->
                (binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.ViewHolder)?.playStream(file)
            }

            // Logs the whole-day offset between the unit's last message and the first file's
            // start, converted to milliseconds. Any exception, such as a null unit field or an
            // empty file list, skips only the event.
            try {
                val offset = daysBetween(
                    unitModel!!.lastMessageTime!!,
                    files.first().getStartTime().times(1_000L),
                    unitModel!!.timeZone!!
                )
                    .toString()
                presenter.logEvent(
                    AnalyticsEvent(
                        name = ANALYTICS_CATEGORY_VIDEO_FILES,
                        param = ANALYTICS_ACTION_VIDEO_FILES_OFFSET,
                        value = offset
                    )
                )
            } catch (ignore: Exception) {
            }

            setPlayingState(false)
            binding.timelineView.play()
        }
        binding.pauseIcon.setOnClickListener {
            filteredFiles.forEachIndexed { i, _ ->
                (binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.ViewHolder)?.pauseStream()
            }
            setPlayingState(true)
            binding.timelineView.pause()
        }

        binding.videoCamButton.setOnClickListener {
            // Without saved settings, a default is built: map visibility follows
            // `timelineEnabled`, and there is one camera per file. Each camera is named from the
            // unit's video settings, or from the cam string plus its position.
            requestStreams(
                unitModel!!.id,
                streamsSettings ?: UnitStreamsSettings(
                    isMainMapVisible = timelineEnabled,
                    camerasList = files.map { t ->
                        val name = unitModel?.videoSettings?.cameras?.firstOrNull {
                            it.id == t.getPosition()
                        }?.getName(activity!!) ?: "${activity!!.getString(R.string.cam)} ${t.getPosition()}"
                        StreamCamera(t.getPosition(), name)
                    }.toMutableList()
                )
            )
        }

        binding.timelineView.setOnPlaybackStepListener { time ->
            presenter?.setCurrentTime(time)
            seekPosition = time
        }
        binding.timelineView.setDebounceFactor(100)
        // After a drag ends, every laid-out holder previews at the offset from the file start.
        // Example: `fileStartTime` 1000 and a drop at 1045 give a seek time of 45.
        binding.timelineView.setOnStopDragListener { time ->
            seekPosition = time
            previewedIndices.clear()
            if (view != null && isPlaying) {
                binding.filePreviewProgressBar.visibilityVisible()
            }

            filteredFiles.forEachIndexed { i, it ->
                val component = binding.videoFilesRecycler
                    .findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.ViewHolder

                val seekTime = (seekPosition - fileStartTime).toInt()
                component?.previewStream(seekTime, it.getPosition()) { fileIndex ->
                    previewedIndices.add(fileIndex)
                    // The progress bar hides only when the number of reported previews equals the
                    // filtered file count.
                    if (view != null && previewedIndices.size == filteredFiles.size) {
                        binding.filePreviewProgressBar.visibilityGone()
                    }
                }
            }

            if (!isPlaying) binding.timelineView.play()
        }
        binding.timelineView.setOnTimelineFinishListener {
            // At the end, the position rewinds to the file start and each holder's preview
            // finishes. The screen is then put into the paused state.
            seekPosition = fileStartTime
            filteredFiles.forEachIndexed { i, _ ->
                val component = binding.videoFilesRecycler
                    .findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.ViewHolder

                component?.finishPreview()
            }
            setPlayingState(true)
            binding.timelineView.pause()
        }

        if (inBackground) {
            binding.videoFilesRecycler.visibilityGone()
        } else {
            binding.videoFilesRecycler.visibilityVisible()
        }
        // Bottom padding keeps the content above the navigation bar.
        binding.root.setPadding(0, 0, 0, MainActivity.navigationBarHeight())

        return binding.root
    }

    override fun updateUnit(unit: PlaybackUnit) {
        // Units without a position are ignored. A first unit is adopted whole, while later ones
        // update only the stored unit's position before it is placed, selected and centered on the
        // map.
        if (unit.position != null) {
            if (unitModel == null) {
                unitModel = unit
            } else {
                unitModel!!.position = unit.position
            }

            mapController?.let {
                it.addUnitObject(unitModel!!, addMobile = true)?.apply {
                    setInRadius(true)
                    it.selectObject(this)
                    it.centerOnObject(this, true)
                }
            }
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val playingViewsString = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (playingViewsString != null && playingViewsString.isNotEmpty()) {
            // Restores the running-stream pairs from the JSON written in `onSaveViewState`.
            playingViews = Gson().fromJson(playingViewsString, object : TypeToken<List<Pair<Int, Int>>>() {}.type)
        }

        if (timelineEnabled) {
            presenter?.setCurrentTime(binding.timelineView.getCurrentTimeSec())
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Written only when streams were running. Otherwise restore keeps the empty default.
        if (playingViews.isNotEmpty()) {
            outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(playingViews))
        }
    }

    override fun reloadFiles() {
        presenter.loadFiles(unitModel!!.id, titleTime)
    }
}
