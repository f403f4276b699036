/*
 * Shows the files of one PlaybackUnit as a list, under a horizontal strip of dates that snaps to
 * its centre, with a tag label that opens a tag picker. Requests go to the presenter through
 * loadFiles, loadFilesForDate, openFile and filterByTag. Results come back through showDates,
 * showFiles, selectAll and hideProgress. The binding exists only from onCreateView on, so
 * callbacks that can arrive without a view check view before touching it. A delayed main-thread
 * task refreshes the tag label after files or the tag change.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

import databinding.EntityMappers
import app.events.CalendarDate
import app.events.DatePeriodAdapter
import app.events.OnDateClickListener
import app.ui.BaseViewStateScreen

import app.common.ItemClickListener
import util.hide
import util.show

import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.support.views.ItemLayoutManager
import com.poweriotsolutions.powernav.R

import tags.TagSelectionController

import com.bluelinelabs.conductor.RouterTransaction

import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

import share.ShareFilesController

import labels.NotificationLabels

import androidx.core.view.ViewCompat

import app.model.PlaybackUnit
import models.SingleLoginUiState

class UnitFilesFragment(
    private var unit: PlaybackUnit?
) : BaseViewStateScreen<UnitFilesView,
        ViewPortHandler,
        UnitFilesViewState>(), UnitFilesView,
    TagSelectionController.Listener {

    private lateinit var binding: EntityMappers
    private var filesAdapter: FilesAdapter? = null
    private var calendarAdapter: DatePeriodAdapter? = null
    private var currentTag: String? = null
    private var selectedDates: List<CalendarDate> = listOf()

    init {
        // Stores the unit under "unit" so the Bundle constructor can rebuild the screen from its
        // arguments.
        args.putParcelable("unit", unit)
    }

    /**
     * If the key is missing or holds another type, unit becomes null, and onFocusChanged and
     * reloadFiles then send no request.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? PlaybackUnit)

    override fun onViewDestroyed() {
        // The qualified super picks the UnitFilesView implementation among the supertypes that
        // declare this method.
        super<UnitFilesView>.onViewDestroyed()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        // The progress bar is only touched while view is non-null, but the load request is sent
        // either way.
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.loadFiles(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup, savedViewState: Bundle?
    ): View {
        // binding is lateinit and first set here. Later callbacks read it only after checking
        // view.
        binding = EntityMappers.inflate(inflater, container, false)
        setupCalendar(binding.calendarVideoFiles)
        with(binding) {
            filesRecycler.apply {
                // The adapter is also kept in filesAdapter for later callbacks. A click shows
                // progress and asks the presenter to open the file, and unit!! throws if no unit
                // was given.
                adapter = FilesAdapter(this, object :
                    ItemClickListener<SingleLoginUiState> {
                    override fun onItemClicked(
                        item: SingleLoginUiState,
                        view: View, position: Int
                    ) {
                        progressBar.show()
                        presenter.openFile(unit!!, item)
                    }
                }).apply {
                    filesAdapter = this
                }
                this.layoutManager = LinearLayoutManager(context)
            }
            // activity!! throws if the screen is not attached when the view is created.
            tagLabel.text = activity!!.getString(R.string.all_tags)
            tagLabel.setOnClickListener {
                // Pushes the tag picker on the parent's router, passing this screen as listener
                // and the current tag. Nothing happens when there is no parent or router.
                parentController?.let { controller ->
                    controller.router?.let { router ->
                        router.pushController(
                            RouterTransaction.with(
                                TagSelectionController(
                                    this@UnitFilesFragment, TagSelectionController.Mode.MODE_FILES,
                                    currentTag
                                )
                            ).pushChangeHandler(FadeChangeHandler(false))
                                .popChangeHandler(FadeChangeHandler(true))
                        )
                    }
                }
            }
            // Sets the bottom panel's margins to the system insets, for example a 24 px status bar
            // gives topMargin 24. Consuming the insets keeps them from reaching further views.
            ViewCompat.setOnApplyWindowInsetsListener(bottomPanel) { view, insets ->
                (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = insets.systemWindowInsetBottom
                    topMargin = insets.systemWindowInsetTop
                }
                insets.consumeSystemWindowInsets()
            }
        }
        return binding.root
    }

    override fun createPresenter(): ViewPortHandler {
        return component.unitFilesPresenter()
    }

    override fun createViewState(): UnitFilesViewState {
        return UnitFilesViewState()
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {

    }

    override fun onSaveViewState(view: View, outState: Bundle) {

    }

    override fun onUserVisibilityChanged(isVisible: Boolean) {
        super<UnitFilesView>.onUserVisibilityChanged(isVisible)
    }

    override fun showDates(dates: List<CalendarDate>) {
        this.selectedDates = dates
        // first() throws on an empty list. The first date's time zone is used by the files
        // adapter, and the first date is then selected.
        filesAdapter?.timeZone = dates.first().time.timeZone
        calendarAdapter?.setDates(dates)
        calendarAdapter?.selectPosition(0)
    }

    /**
     * A false flag or a missing view does nothing. Otherwise every adapter item is marked
     * selected, and the empty-state text shows only when the adapter holds no items.
     */
    override fun selectAll(isSelectAll: Boolean) {
        if (view != null && isSelectAll) {
            val listToSelect = filesAdapter!!.items
                .onEach { it.isSelected = true }
            val selectedItemsCount = listToSelect.size
            if (selectedItemsCount == 0) {
                binding.noFilesTextView.show()
            } else {
                binding.noFilesTextView.hide()
            }
            filesAdapter?.notifyDataSetChanged()
        }
    }

    override fun setTagFilter(tag: String) {
        this.currentTag = tag
        // Filters the rows already in the adapter locally, then asks the presenter to filter by
        // the same tag.
        filesAdapter?.filter?.filter(tag)
        scheduleTagLabelUpdate()
        presenter.filterByTag(tag)
    }

    private fun setupCalendar(recyclerView: RecyclerView) {
        calendarAdapter = DatePeriodAdapter(recyclerView, object : OnDateClickListener {
            override fun onDateClick(date: CalendarDate) {
                if (view != null) {
                    binding.progressBar.show()
                    // unit!! throws if the screen was built without a unit.
                    presenter.loadFilesForDate(unit!!, date)
                }
            }
        })
        with(recyclerView) {
            layoutManager = ItemLayoutManager(recyclerView.context)
            adapter = calendarAdapter

            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(this)
            recyclerView.onFlingListener = snapHelper

            // Pads the first and last dates so that they can be snapped to the center
            recyclerView.addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View,
                    parent: RecyclerView, state: RecyclerView.State
                ) {
                    // Only the first and last dates get extra space, so that each can scroll to
                    // the centre and be snapped there.
                    val position = parent.getChildViewHolder(view).bindingAdapterPosition
                    if (position == 0 || position == state.itemCount - 1) {
                        val itemWidth =
                            resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                        val margin =
                            resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                        // Example: width 1080, item 200, margin 20 gives 540 - 100 - 10 = 430 px
                        // of padding.
                        val padding = recyclerView.width / 2 - itemWidth / 2 - margin / 2

                        if (position == 0) {
                            outRect.left = padding
                        } else {
                            outRect.right = padding
                        }
                    }
                }
            })
        }
    }

    override fun showFiles(files: List<SingleLoginUiState>) {
        hideProgress()
        // An empty list shows the no-files text but is still passed to the adapter, which clears
        // the old rows.
        if (files.isEmpty()) {
            binding.noFilesTextView.show()
        } else {
            binding.noFilesTextView.hide()
        }
        filesAdapter?.setItems(files)
        scheduleTagLabelUpdate()
    }

    override fun hideProgress() {
        // Can be reached from presenter results after the view is gone, so it returns early
        // instead of using a stale binding.
        if (view == null) return
        binding.progressBar.hide()
    }

    override fun reloadFiles() {
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.loadFiles(it)
        }
    }

    /**
     * Must run after onCreateView has created the adapter, since filesAdapter!! throws before that.
     */
    fun shareFiles() {
        // Passes the unit, which may be null, and the adapter's currently selected items to the
        // share screen.
        parentController?.let { controller ->
            controller.router?.let { router ->
                router.pushController(
                    RouterTransaction.with(
                        ShareFilesController(unit, filesAdapter!!.selectedItems)
                    ).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(
                            true
                        )
                    )
                )
            }
        }
    }

    private fun scheduleTagLabelUpdate() {
        // Posted tasks are never cancelled. Each one checks view itself before touching the view.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) {
                val currentTagLabelTextView = binding.tagLabel
                val allTags = NotificationType.values()
                // Matches currentTag against each NotificationType's type. When nothing matches,
                // or the match has no label, the label falls back to the all_tags text.
                val tag = allTags.firstOrNull { currentTag == it.type }
                val tagName = if (tag != null) {
                    NotificationLabels.getLabel(activity!!, tag) ?: activity!!.getString(R.string.all_tags)
                } else {
                    activity!!.getString(R.string.all_tags)
                }
                currentTagLabelTextView.text = tagName
            }
        }, 300L)
    }
}
