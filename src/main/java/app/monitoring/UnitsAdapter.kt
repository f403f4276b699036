/*
 * Binds the monitoring units to a RecyclerView, with an optional promo header above them. It keeps
 * the full list from setUnits and a shown list filtered by the query, and each position maps to a
 * unit by subtracting the header count. Filtering and new lists redraw through applyQuery, and
 * swipes go through removeAt to the presenter. Row taps and menu picks go to the action callback
 * with the menu item id. Selection is a set of unit ids that marks rows as activated.
 */
package app.monitoring

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.PromoCustomizableUnitCardBinding
import app.callbacks.UnitsHeaderCallbacks
import app.model.PlaybackUnit
import app.widgets.UnitActionCallback
import com.jalberix.bravaro.presentation.support.views.IconImageView
import com.poweriotsolutions.powernav.R
import model.unitStatusText
import popups.showUnitActionsMenu
import rights.AccessRight

/**
 * The monitoring units as rows: icon, name, speed and last message, with the unit's actions menu.
 * A tap on a row is action 0. The rows can be filtered by name (the search query); a swipe takes a
 * unit out of the monitoring. The promo card, when shown, stands above the rows.
 */
class UnitsAdapter(
    private val recyclerView: RecyclerView,
    private val actionCallback: UnitActionCallback<PlaybackUnit>,
    private val headerCallbacks: UnitsHeaderCallbacks,
    private val view: PlaybackActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Holds every unit from the last setUnits minus removed ones; shownUnits is its subset
     * matching the query, in the same order.
     */
    private var units: List<PlaybackUnit> = emptyList()
    private var shownUnits: List<PlaybackUnit> = emptyList()
    private var presenter: UnitsActions? = null
    private var selectable = false
    private var promoShown = false
    private val selectedIds = mutableSetOf<Long>()

    /**
     * The current search text; null or empty shows every unit.
     */
    var query: String? = null
        private set

    fun attachPresenter(presenter: UnitsActions) {
        this.presenter = presenter
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    /**
     * Marks every unit of the next list as selected.
     */
    fun setSelectAll(selectAll: Boolean) {
        // Changes no rows itself; the activated state shows on the next bind.
        selectedIds.clear()
        if (selectAll) selectedIds.addAll(units.map { it.id })
    }

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun showPromo() {
        // Repeat calls do nothing; a full redraw is needed because the header shifts every row
        // position by one.
        if (promoShown) return
        promoShown = true
        notifyDataSetChanged()
    }

    fun setUnits(units: List<PlaybackUnit>) {
        this.units = units
        // Once anything is selected, the ids of every new unit join the selection, so a select-all
        // also covers units that arrive later; an empty selection stays empty.
        if (selectedIds.isNotEmpty()) selectedIds.addAll(units.map { it.id })
        applyQuery()
    }

    /**
     * The promo header maps to no unit, so it is never swipeable.
     */
    fun isSwipeable(position: Int): Boolean = selectable && unitAt(position) != null

    /**
     * Removes the row's unit from the list and from the monitoring.
     */
    fun removeAt(position: Int) {
        // position is the adapter position with the header included; the presenter is told only if
        // one is attached.
        val unit = unitAt(position) ?: return
        units = units.filter { it.id != unit.id }
        shownUnits = shownUnits.filter { it.id != unit.id }
        notifyItemRemoved(position)
        presenter?.toggleUnitSelection(unit.id)
    }

    /**
     * New units change only the rows that differ; a new query redraws the whole list.
     */
    private fun applyQuery(changedQuery: Boolean = false) {
        val text = query?.trim().orEmpty()
        // The match is a trimmed, case-insensitive substring: the query " van " shows a unit named
        // "Vanguard 2".
        val matching = if (text.isEmpty()) units else units.filter { it.name.contains(text, ignoreCase = true) }
        val previous = shownUnits
        shownUnits = matching
        // DiffUtil reports positions from the start of the list, which would be off by one under
        // the promo header, so a shown promo forces a full redraw.
        if (changedQuery || promoShown) {
            notifyDataSetChanged()
        } else {
            DiffUtil.calculateDiff(UnitDiffCallback(recyclerView.context, previous, matching)).dispatchUpdatesTo(this)
        }
    }

    /**
     * For example, with the promo shown, position 3 is shownUnits[2], and position 0 gives index
     * -1 and so null.
     */
    private fun unitAt(position: Int): PlaybackUnit? = shownUnits.getOrNull(position - headerCount())

    private fun headerCount(): Int = if (promoShown) 1 else 0

    override fun getItemCount(): Int = shownUnits.size + headerCount()

    override fun getItemViewType(position: Int): Int = if (position < headerCount()) TYPE_PROMO else TYPE_UNIT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_PROMO) {
            PromoHolder(PromoCustomizableUnitCardBinding.inflate(inflater, parent, false))
        } else {
            UnitHolder(inflater.inflate(R.layout.item_monitoring_unit, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The promo holder gets null here and returns; its listeners are set once in its init.
        val unit = unitAt(position) ?: return
        (holder as? UnitHolder)?.bind(unit)
    }

    override fun getFilter(): Filter = object : Filter() {
        // Runs on the filter's worker thread and only hands the text on; the matching happens
        // after publishResults on the main thread.
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            values = constraint?.toString()
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A non-string result, such as from a null constraint, clears the query and shows
            // every unit.
            query = results?.values as? String
            applyQuery(changedQuery = true)
        }
    }

    private inner class UnitHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<IconImageView>(R.id.unitIcon)
        private val name = itemView.findViewById<TextView>(R.id.unitName)
        private val details = itemView.findViewById<TextView>(R.id.unitDetails)
        private val menu = itemView.findViewById<ImageButton>(R.id.unitMenu)

        fun bind(unit: PlaybackUnit) {
            val context = itemView.context
            icon.loadIcon(unit.iconUrl, R.drawable.ic_car_default, context.resources.getDimensionPixelSize(R.dimen.unit_icon_size))
            name.text = unit.name
            details.text = unitStatusText(unit, context)
            // Activated marks a selected row; tapping the row sends action 0 with the row as the
            // view.
            itemView.isActivated = unit.id in selectedIds
            itemView.setOnClickListener { actionCallback.onAction(unit, it, 0) }
            menu.setOnClickListener { anchor ->
                val rights = AccessRight.VIEW.mask() or AccessRight.EXEC_REPORTS.mask()
                // The last flag needs the unit's access level to hold both the view and report
                // rights. Report entries are allowed only when the unit has templates and no
                // report is running; with no presenter attached, no report counts as running.
                showUnitActionsMenu(
                    anchor,
                    unit.hasCommands,
                    unit.hasReportTemplates && presenter?.isReportExecuting() != true,
                    unit.position != null,
                    (unit.userAccessLevel and rights) == rights
                ) { item ->
                    actionCallback.onAction(unit, anchor, item.itemId)
                    true
                }
            }
        }
    }

    private inner class PromoHolder(binding: PromoCustomizableUnitCardBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Close and got-it hide the promo and skip it; the settings button hides it and
            // confirms instead.
            val close = View.OnClickListener {
                promoShown = false
                notifyDataSetChanged()
                headerCallbacks.onSkip()
            }
            binding.closeButton.setOnClickListener(close)
            binding.gotItButton.setOnClickListener(close)
            binding.goToSettingsButton.setOnClickListener {
                promoShown = false
                notifyDataSetChanged()
                headerCallbacks.onConfirm()
            }
        }
    }

    companion object {
        private const val TYPE_UNIT = 0
        private const val TYPE_PROMO = 1
    }
}
