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
import androidx.recyclerview.widget.p_2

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

import ia.k_2

import ja.b_2

import share.ShareFilesController

import labels.NotificationLabels

import p4.x0_2

import app.model.PlaybackUnit
import models.SingleLoginUiState

/**
 * Holds the unit whose files are listed. The Bundle constructor below rebuilds it from the
 * arguments under the key "unit".
 */
class UnitFilesFragment(
    private var unit: PlaybackUnit?
) : BaseViewStateScreen<UnitFilesView,
        ViewPortHandler,
        UnitFilesViewState>(), UnitFilesView,
    TagSelectionController.Listener {

    private lateinit var binding: EntityMappers
    private var filesAdapter: FilesAdapter? = null
    private var calendarAdapter: DatePeriodAdapter? = null
    /**
     * Null means no tag has been chosen. The label then shows the all_tags text.
     */
    private var currentTag: String? = null
    private var selectedDates: List<CalendarDate> = listOf()

    init {
        // Written under "unit", the same key the Bundle constructor reads. The two keys must stay
        // equal or a recreated screen gets a null unit.
        l4().putParcelable("unit", unit)
    }

    /**
     * If the entry is missing or is not a PlaybackUnit, unit becomes null, and onFocusChanged and
     * reloadFiles then request nothing.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? PlaybackUnit)

    override fun onViewDestroyed() {
        super<UnitFilesView>.onViewDestroyed()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        // The progress bar is only touched while B4() is non-null, but the load request is sent
        // either way.
        unit?.let {
            if (B4() != null) {
                binding.progressBar.show()
            }
            presenter.loadFiles(it)
        }
    }

    override fun V4(
        inflater: LayoutInflater,
        container: ViewGroup, savedViewState: Bundle?
    ): View {
        // binding is lateinit and first set here. Later callbacks read it only after checking
        // B4().
        binding = EntityMappers.inflate(inflater, container, false)
        setupCalendar(binding.calendarVideoFiles)
        with(binding) {
            filesRecycler.apply {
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
                    // Kept so filtering, selection and sharing can reach the list after inflation.
                    filesAdapter = this
                }
                this.layoutManager = LinearLayoutManager(context)
            }
            tagLabel.text = j4()!!.getString(R.string.all_tags)
            tagLabel.setOnClickListener {
                // currentTag is passed so the selection screen opens on the active tag, with this
                // fragment as its listener.
                x4()?.let { controller ->
                    controller.z4()?.let { router ->
                        router.U(
                            k_2.g.a(
                                TagSelectionController(
                                    this@UnitFilesFragment, TagSelectionController.Mode.MODE_FILES,
                                    currentTag
                                )
                            ).h(b_2(false))
                                .f(b_2(true))
                        )
                    }
                }
            }
            // Top and bottom margins of bottomPanel are reapplied on every inset dispatch.
            x0_2.p0(bottomPanel) { view, insets ->
                (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = insets.j()
                    topMargin = insets.m()
                }
                insets.c()
            }
        }
        return binding.root
    }

    override fun createPresenter(): ViewPortHandler {
        return getComponent().unitFilesPresenter()
    }

    override fun createViewState(): UnitFilesViewState {
        return UnitFilesViewState()
    }

    override fun d5(view: View, savedViewState: Bundle) {

    }

    override fun f5(view: View, outState: Bundle) {

    }

    override fun onUserVisibilityChanged(isVisible: Boolean) {
        super<UnitFilesView>.onUserVisibilityChanged(isVisible)
    }

    override fun showDates(dates: List<CalendarDate>) {
        this.selectedDates = dates
        calendarAdapter?.setDates(dates)
        // The first date becomes selected after every update, even if another was picked before.
        calendarAdapter?.selectPosition(0)
    }

    override fun selectAll(isSelectAll: Boolean) {
        if (B4() != null && isSelectAll) {
            val listToSelect = filesAdapter!!.items
                .filter { it.isSelected.not() }
            val selectedItemsCount = filesAdapter?.selectedItems?.size ?: 0
            if (selectedItemsCount == 0) {
                binding.noFilesTextView.show()
            } else {
                binding.noFilesTextView.hide()
            }
            filesAdapter?.setItems(listToSelect)
        }
    }

    override fun setTagFilter(tag: String) {
        this.currentTag = tag
        // Filters the shown items at once, while the presenter gets the same tag for its own
        // filtering.
        filesAdapter?.filter?.filter(tag)
        scheduleTagLabelUpdate()
        presenter.filterByTag(tag)
    }

    private fun setupCalendar(recyclerView: RecyclerView) {
        calendarAdapter = DatePeriodAdapter(recyclerView, object : OnDateClickListener {
            override fun onDateClick(date: CalendarDate) {
                if (B4() != null) {
                    binding.progressBar.show()
                    presenter.loadFilesForDate(unit!!, date)
                }
            }
        })
        with(recyclerView) {
            layoutManager = ItemLayoutManager(recyclerView.context)
            adapter = calendarAdapter

            val snapHelper = p_2()
            snapHelper.attachToRecyclerView(this)
            // The snap helper also acts as the fling listener, so flings end on a snapped date.
            recyclerView.onFlingListener = snapHelper

            // Pads the first and last dates so that they can be snapped to the center
            recyclerView.addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View,
                    parent: RecyclerView, state: RecyclerView.State
                ) {
                    val position = parent.n0(view).l()
                    // Only the first and last items get an offset. All others keep zero.
                    if (position == 0 || position == state.b() - 1) {
                        val itemWidth =
                            y4()!!.getDimension(R.dimen.calendar_element_width).toInt()
                        val margin =
                            y4()!!.getDimension(R.dimen.calendar_element_margin).toInt()
                        // Example: width 1080, item 200, margin 20 gives 540 - 100 - 10 = 430.
                        val padding = recyclerView.width / 2 - itemWidth / 2 - margin / 2

                        if (position == 0) {
                            outRect.right = padding
                        } else {
                            outRect.left = padding
                        }
                    }
                }
            })
        }
    }

    override fun showFiles(files: List<SingleLoginUiState>) {
        hideProgress()
        if (files.isEmpty()) {
            binding.noFilesTextView.show()
        } else {
            binding.noFilesTextView.hide()
        }
        // An empty list still reaches the adapter, clearing any old items.
        filesAdapter?.setItems(files)
        scheduleTagLabelUpdate()
    }

    override fun hideProgress() {
        if (B4() == null) return
        binding.progressBar.hide()
    }

    override fun reloadFiles() {
        unit?.let {
            if (B4() != null) {
                binding.progressBar.show()
            }
            presenter.loadFiles(it)
        }
    }

    /**
     * Must run after V4 has created the adapter, since filesAdapter!! throws before that.
     */
    fun shareFiles() {
        x4()?.let { controller ->
            controller.z4()?.let { router ->
                router.U(
                    k_2.g.a(
                        ShareFilesController(unit, filesAdapter!!.selectedItems)
                    ).h(b_2(false)).f(
                        b_2(
                            true
                        )
                    )
                )
            }
        }
    }

    /**
     * currentTag is read when the task runs, not when it is posted, so quick calls all show the
     * latest tag.
     */
    private fun scheduleTagLabelUpdate() {
        // Posted tasks are never cancelled. Each one checks B4() itself before touching the view.
        Handler(Looper.getMainLooper()).postDelayed({
            if (B4() != null) {
                val currentTagLabelTextView = binding.tagLabel
                val allTags = NotificationType.values()
                val tag = allTags.firstOrNull { currentTag == it.type }
                val tagName = if (tag != null) {
                    // Unknown tags and tags without a label both fall back to all_tags.
                    NotificationLabels.getLabel(j4()!!, tag) ?: j4()!!.getString(R.string.all_tags)
                } else {
                    j4()!!.getString(R.string.all_tags)
                }
                currentTagLabelTextView.text = tagName
            }
        }, 300L)
    }
}
