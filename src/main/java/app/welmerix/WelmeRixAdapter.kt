/*
 * Shows playback units as list rows, and taps on a row go to the listener given at construction.
 * Each row binds a unit's name, icon and count of details, and keeps the unit so a tap can report
 * it. Position changes from the base adapter go to a replaceable callback, which does nothing
 * until setPositionCallback is called.
 */
package app.welmerix

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoUnitItemBinding
import app.common.BaseListAdapter
import app.common.EventBindable
import app.common.ItemClickListener
import util.dimensionPixelSize
import app.model.PlaybackUnit
import com.poweriotsolutions.powernav.R

class WelmeRixAdapter(
    private val onItemClickListener: ItemClickListener<PlaybackUnit>
) : BaseListAdapter<WelmeRixAdapter.ViewHolder, PlaybackUnit>(), Filterable {

    /**
     * Starts as a no-op, so position changes reported before a callback is set are dropped.
     */
    private var positionCallback: ((Int) -> Unit) = {
        defaultPositionHandler(it)
    }

    private fun defaultPositionHandler(i: Int) {

    }

    override fun onPositionChanged(itemCount: Int) {
        notifyPosition(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            itembinding = VideoUnitItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            listener = onItemClickListener
        )
    }

    fun notifyPosition(i: Int) {
        positionCallback.invoke(i)
    }

    fun setPositionCallback(callback: (Int) -> Unit) {
        this.positionCallback = callback
    }

    inner class ViewHolder(
        itembinding: VideoUnitItemBinding,
        listener: ItemClickListener<PlaybackUnit>?
    ) : RecyclerView.ViewHolder(itembinding.root), EventBindable<PlaybackUnit> {

        private var unit: PlaybackUnit? = null
        private val binding: VideoUnitItemBinding = itembinding

        init {
            itembinding.root.setOnClickListener {
                // Reports button type 0, the only type the fragment's listener acts on, along with
                // the unit from the most recent bind.
                listener?.onItemClicked(unit!!, it, 0)
            }
        }

        override fun bind(unit: PlaybackUnit, position: Int) {
            this.unit = unit
            binding.apply {
                nameView.text = unit.name
                iconView.loadIcon(
                    unit.iconUrl,
                    R.drawable.ic_car_default,
                    root.context.dimensionPixelSize(
                        R.dimen.default_video_unit_list_item_image_size
                    )
                )
                // A unit whose details() is null shows 0.
                countView.text = (unit.details()?.count() ?: 0).toString()
            }
        }
    }
}
