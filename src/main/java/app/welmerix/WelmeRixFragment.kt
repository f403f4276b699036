/*
 * Shows a searchable list of playback units, driven by the presenter and a saved view state. Once
 * the view is created, it asks the presenter to subscribe to events and to track the screen.
 * Search results come back through showUnits, which fills the adapter, updates the hint, saves up
 * to 15 units to the view state and reports the hint to the registered NamedCallback. Typing
 * filters the adapter, and the adapter's position callback toggles the empty-list text. A tap
 * opens a unit only once, until setBusy clears the guard.
 */
package app.welmerix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.VideoUnitFragmentBinding
import app.common.ItemClickListener
import util.hide
import util.show
import util.showOrHide
import app.model.PlaybackUnit
import app.ui.BaseViewStateScreen
import app.ui.NamedCallback
import app.ui.TextCallbacks
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.poweriotsolutions.powernav.R
import kotlin.math.min

class WelmeRixFragment :
    BaseViewStateScreen<WelmeRixView, WelmeRixPresenter, WelmeRixState>(),
    WelmeRixView,
    TextCallbacks {

    private var countListener: NamedCallback? = null
    /**
     * Set on the first tap and cleared by setBusy while the fragment is attached to an activity,
     * so repeated taps open only one unit.
     */
    private var itemClicked: Boolean = false
    /**
     * The last count passed to showUnits, sent to analytics when the search box gains focus.
     */
    private var unitCount: Int = 0
    private lateinit var binding: VideoUnitFragmentBinding
    private lateinit var welmeRixListAdapter: WelmeRixAdapter

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.subscribeEvents()
        presenter.onReset()
    }

    override fun setBusy(busy: Boolean) {
        if (activity != null) {
            itemClicked = false
        }
        // setBusy(true) reloads without showing progress.
        if (busy) {
            refreshCount(false)
        }
    }

    override fun onRetry() {
        super.onRetry()
    }

    override fun showUnits(units: List<PlaybackUnit>) {
        binding.noUnitsTextView.visibility = if (units.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        welmeRixListAdapter.setItems(units)
        binding.searchView.setHint(buildSearchHint(units.size) ?: "")
        binding.recyclerView.invalidate()
        unitCount = units.size

        // Only the first 15 units are kept for restoring; for example, 40 units save 15 and 3 save
        // 3. Copying into an ArrayList gives the state its own list rather than a subList view.
        getViewState()?.setUnits(ArrayList(units.subList(0, min(units.size, 15))))
        countListener?.onResult(buildSearchHint(units.size).orEmpty())
    }

    override fun onFocusChanged(searchBoxFocused: Boolean) {
        // Reloads with progress only when the adapter currently has no rows.
        refreshCount(welmeRixListAdapter.itemCount == 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = VideoUnitFragmentBinding.inflate(inflater, container, false)
        welmeRixListAdapter = WelmeRixAdapter(object : ItemClickListener<PlaybackUnit> {
            override fun onItemClicked(item: PlaybackUnit, v: View, buttonType: Int) {
                if (buttonType != 0) {
                    return
                }
                if (!itemClicked) {
                    itemClicked = true
                    presenter.openUnit(item)
                }
            }
        })
        welmeRixListAdapter.setPositionCallback { updateNoUnitsText(it) }

        binding.searchView.setOnSearchFocusChangeListener { v, hasFocus ->
            onSearchFocusChanged(v, hasFocus)
        }

        with(binding.recyclerView) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = welmeRixListAdapter
            // Allows an unlimited number of recycled views of type 0 in the pool.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change hides the keyboard.
                    hideKeyboardSoon()
                }
            })
        }

        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                welmeRixListAdapter.filter.filter(query)
            }
        })

        return binding.root
    }

    override fun createPresenter() = component.pelveToUnitsPresenter()

    override fun createViewState() = WelmeRixState()

    /**
     * Returns null when the fragment has no activity. For a count of 0, every "0" character is
     * removed from the formatted text, so the hint shows no number.
     */
    fun buildSearchHint(i: Int) = activity?.let {
        String.format(it.resources.getString(R.string.search_among_units), i).let { text ->
            if (i == 0) text.replace("0", "") else text
        }
    }

    override fun setProgressVisible(visible: Boolean) {
        visible.showOrHide(binding.progressBar)
        if (visible) {
            binding.noUnitsTextView.hide()
        }
    }

    override fun addListener(callback: NamedCallback) {
        countListener = callback
    }

    fun refresh() {
        refreshCount(true)
    }

    override fun onMessage(query: String) {
        welmeRixListAdapter.filter.filter(query)
    }

    override fun setSuffix(text: String) {
        super.setSuffix(text)
    }

    override fun onNotice(text: String?) {
        super.onNotice(text)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    private fun refreshCount(withProgress: Boolean) {
        presenter.setSearching(withProgress)
        // Reports the hint built for a count of 0 while the reload runs, or an empty string if
        // there is no activity.
        countListener?.onResult(buildSearchHint(0).orEmpty())
    }

    private fun updateNoUnitsText(itemCount: Int) {
        if (itemCount != 0) {
            binding.noUnitsTextView.hide()
        } else {
            binding.noUnitsTextView.show()
        }
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            presenter.trackSearch(unitCount)
        }
    }
}
