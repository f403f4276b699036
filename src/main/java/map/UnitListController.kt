package map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import entities.UnitItem

/**
 * The units of a tapped map cluster as a list over the map. Picking one tells the listener and
 * closes the list; going back tells the listener with no unit.
 */
class UnitListController(args: Bundle) : Controller(args) {

    /**
     * Gets the picked unit, or a null id when the list was left without a pick.
     */
    interface Listener {
        fun onUnitSelected(unitId: Long?, unitName: String)
    }

    private val units: List<UnitItem> = args.getLongArray(KEY_IDS)?.mapIndexed { index, id ->
        UnitItem(id, args.getStringArray(KEY_NAMES)?.get(index).orEmpty(), args.getStringArray(KEY_GROUPS)?.get(index))
    }.orEmpty()

    private var ownListener: Listener? = null

    /**
     * A listener that is a controller is kept as the target controller, so it survives recreation.
     */
    private val listener: Listener?
        get() = ownListener ?: targetController as? Listener

    constructor(units: Array<UnitItem>, listener: Listener) : this(Bundle().apply {
        putLongArray(KEY_IDS, units.map { it.id }.toLongArray())
        putStringArray(KEY_NAMES, units.map { it.name }.toTypedArray())
        putStringArray(KEY_GROUPS, units.map { it.group }.toTypedArray())
    }) {
        if (listener is Controller) targetController = listener else ownListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        RecyclerView(container.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = UnitRows()
        }

    override fun handleBack(): Boolean {
        router.popController(this)
        listener?.onUnitSelected(null, "")
        return true
    }

    private inner class UnitRows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = units.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val unit = units[position]
            (holder.itemView as TextView).text = unit.name
            holder.itemView.setOnClickListener {
                router.popController(this@UnitListController)
                listener?.onUnitSelected(unit.id, unit.name)
            }
        }
    }

    private companion object {
        const val KEY_IDS = "unit_ids"
        const val KEY_NAMES = "unit_names"
        const val KEY_GROUPS = "unit_groups"
    }
}
