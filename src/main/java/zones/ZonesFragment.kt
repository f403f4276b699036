/*
 * Shows geofences, each paired with its units, in a vertical RecyclerView and passes user actions
 * to the presenter. Zones can come in through the constructor or be restored from saved state.
 * They are kept in `zones` and handed to `presenter.loadZones` on focus change or `reloadZones`.
 * The presenter answers through `setZones` and `setNoUnitsVisible`. Both need `onCreateView` to
 * have run first, since that creates `binding` and the adapter.
 */
package zones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import databinding.FragmentZonesBinding
import databinding.ZoneItemBinding
import model.GeoFence
import app.model.PlaybackUnit
import app.ui.BaseViewStateScreen
import util.formatCount
import util.getImageSize
import util.setVisible

class ZonesFragment : BaseViewStateScreen<ZonesView, ZonesPresenter, ZonesViewState>, ZonesView {

    private lateinit var binding: FragmentZonesBinding

    /**
     * Time of the last accepted back tap in epoch millis; starting at 0 lets the first tap
     * through.
     */
    private var lastClickTime = 0L
    private val clickIntervalMillis = 1000L

    /**
     * Null until `onCreateView` builds it, so `setZones` calls made before then are dropped by the
     * safe call.
     */
    private var adapter: ZoneAdapter? = null

    /**
     * Passed as-is to the presenter, which treats null the same as an empty list.
     */
    private var zones: List<Pair<GeoFence, List<PlaybackUnit>>>? = null

    constructor(items: List<Pair<GeoFence, List<PlaybackUnit>>>) : super() {
        zones = items
    }

    /**
     * Used when the screen is recreated from a Bundle; `zones` stays null unless
     * `onRestoreViewState` finds saved data.
     */
    constructor(args: Bundle) : super(args)

    override fun setBusy(busy: Boolean) {
        // The busy flag is forwarded as visibility: true makes the presenter refetch and listen
        // for unit updates, false stops listening.
        presenter.onVisibilityChanged(busy)
    }

    override fun onRetry() {
        super<ZonesView>.onRetry()
    }

    override fun createPresenter(): ZonesPresenter {
        return component.zonesPresenter()
    }

    override fun setEnabled(enabled: Boolean) {
        super<ZonesView>.setEnabled(enabled)
    }

    override fun setNoUnitsVisible(visible: Boolean) {
        // Reads the lateinit `binding`, so this needs `onCreateView` to have run.
        setVisible(visible, binding.noUnitsTextView)
    }

    fun reloadZones() {
        presenter.loadZones(zones)
    }

    override fun setZones(zones: List<Pair<GeoFence, List<PlaybackUnit>>>) {
        adapter?.replaceZones(zones)
    }

    override fun createViewState(): ZonesViewState {
        return ZonesViewState()
    }

    override fun onFocusChanged(focused: Boolean) {
        // The stored zones are reloaded on both gaining and losing focus.
        presenter.loadZones(zones)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, state: Bundle?): View {
        binding = FragmentZonesBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener {
            // Ignore repeated taps that come within the click interval
            val currentTime = System.currentTimeMillis()
            val timeElapsed = currentTime - lastClickTime
            // Example: taps at 5000 and 5800 ms give 800, which is not over 1000, so the second is
            // ignored; `lastClickTime` stays 5000, so a tap at 6001 passes.
            if (timeElapsed > clickIntervalMillis) {
                lastClickTime = currentTime
                activity?.onBackPressed()
            }
        }

        adapter = ZoneAdapter()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
            // Qualified `this` picks the fragment's adapter field, because plain `adapter` inside
            // `apply` names the RecyclerView's own property.
            adapter = this@ZonesFragment.adapter
        }

        // Bottom padding of the navigation bar height keeps the last rows out from under the bar.
        binding.root.setPadding(0, 0, 0, MainActivity.navigationBarHeight())
        return binding.root
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // If the key is missing or holds another type, the safe cast yields null and the current
        // `zones` are kept.
        zones = savedViewState.getSerializable("geoFences") as? List<Pair<GeoFence, List<PlaybackUnit>>> ?: zones
    }

    inner class ZoneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter keeps its own row list; `replaceZones` clears and refills it, then redraws
         * every row without diffing.
         */
        private val zones = ArrayList<Pair<GeoFence, List<PlaybackUnit>>>()

        fun replaceZones(zones: List<Pair<GeoFence, List<PlaybackUnit>>>) {
            this.zones.clear()
            this.zones.addAll(zones)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
            val binding = ZoneItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ZoneViewHolder(binding)
        }

        override fun getItemCount(): Int {
            return zones.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left unbound.
            if (holder is ZoneViewHolder) {
                holder.bind(zones[position])
            }
        }

        inner class ZoneViewHolder(
            private val binding: ZoneItemBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * The click listener reads this, so it relies on `bind` having run for the holder.
             */
            lateinit var item: Pair<GeoFence, List<PlaybackUnit>>

            init {
                // Set once per holder; `item` is read at click time, so a recycled holder reports
                // the row it currently shows.
                binding.root.setOnClickListener { presenter.onZoneClicked(item) }
            }

            fun bind(item: Pair<GeoFence, List<PlaybackUnit>>) {
                this.item = item

                // With an icon present, `setIcon` also gets `iconRes` and the list image size;
                // otherwise the row shows only the `iconRes` drawable.
                if (item.first.icon != null) {
                    binding.iconView.setIcon(
                        item.first.icon,
                        item.first.iconRes,
                        getImageSize(
                            binding.root.context,
                            R.dimen.default_list_item_image_size
                        )
                    )
                } else {
                    binding.iconView.setImageDrawable(binding.root.context.getDrawable(item.first.iconRes))
                }

                binding.nameTextView.text = item.first.name
                // Shows how many units the zone holds.
                binding.countTextView.text = formatCount(item.second.size)
            }
        }
    }

    companion object
}
