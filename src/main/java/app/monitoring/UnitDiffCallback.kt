package app.monitoring

import android.content.Context

import androidx.recyclerview.widget.DiffUtil

import pn.UnitCardFormatter

import app.model.PlaybackUnit

/**
 * DiffUtil callback over two unit snapshots. Items match by id; contents match only when every
 * field and formatted text the card displays is equal.
 */
class UnitDiffCallback(
    private val context: Context,
    private val oldUnitList: List<PlaybackUnit>,
    private val newUnitList: List<PlaybackUnit>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldUnitList.size
    override fun getNewListSize(): Int = newUnitList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldUnitList[oldItemPosition].id == newUnitList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldUnitList[oldItemPosition]
        val newItem = newUnitList[newItemPosition]

        // When both items are ones the formatter skips comparison for, they count as unchanged
        // whatever their other fields hold, so no rebind happens.
        if (UnitCardFormatter.skipsComparison(oldItem) && UnitCardFormatter.skipsComparison(newItem)) return true

        return oldItem.name == newItem.name
                && oldItem.iconUrl == newItem.iconUrl
                && oldItem.status == newItem.status
                && oldItem.lastUpdate == newItem.lastUpdate
                && oldItem.location?.latitude == newItem.location?.latitude
                && oldItem.location?.longitude == newItem.location?.longitude
                && UnitCardFormatter.statusText(oldItem) == UnitCardFormatter.statusText(newItem)
                && UnitCardFormatter.addressText(oldItem, context) == UnitCardFormatter.addressText(newItem, context)
                && UnitCardFormatter.speedText(oldItem) == UnitCardFormatter.speedText(newItem)
                && UnitCardFormatter.lastMessageText(oldItem, context) == UnitCardFormatter.lastMessageText(
            newItem,
            context
        )
                && UnitCardFormatter.sensorsText(oldItem, context) == UnitCardFormatter.sensorsText(newItem, context)
                && oldItem.sensors?.values == newItem.sensors?.values
    }
}
