/*
 * Shows a unit's events as list rows, picking one of three row layouts from each event's type,
 * with any type other than the two consumption types falling back to the speeding layout.
 * setEvents swaps in a new list, and onBindViewHolder then hides rows for invisible events and
 * hands visible ones to their holder through EventBindable. The two consumption holders format
 * values to one decimal and pick an icon and unit label from userMeasure. The speeding holder
 * formats time, speeds and the limit badge. Taps on speeding rows reach clickListener only when
 * the tapped position differs from lastPosition, which all holders share through the adapter.
 */
package app.events

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.EventBindable
import util.ImageSizing
import app.util.OnEventClickListener
import app.util.DateTimeFormatter
import app.util.SpanTextFactory
import app.model.EventType
import app.binding.EvConsumptionItemBinding
import app.binding.FuelConsumptionEventItemBinding
import app.binding.SpeedingItemBinding
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import java.text.DecimalFormat

class UnitEventAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed unchanged as the first argument to clickListener; nothing in this adapter assigns it.
     */
    var selectedEvent: UnitEvent? = null
    var clickListener: OnEventClickListener<UnitEvent>? = null
    private var events: List<UnitEvent> = listOf()

    /**
     * Position of the last row whose tap reached the listener, where -1 means none, so the first
     * tap after a reset always fires.
     */
    var lastPosition: Int = -1
    /**
     * Forwarded to the listener with each tap; this adapter never updates it.
     */
    var currentPosition: Int = -1

    fun setEvents(events: List<UnitEvent>) {
        this.events = events
        // A new list's rows are new events, so none of them counts as the last one tapped.
        lastPosition = -1
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    /**
     * The event's raw type number is the view type, so onCreateViewHolder can map it straight to a
     * holder class.
     */
    override fun getItemViewType(position: Int): Int = events[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Visibility is set on every bind because views are recycled: a hidden row reused for a
        // visible event must be shown again.
        if (holder is EventBindable<*>) {
            // Invisible events are not bound; their row is hidden.
            holder.itemView.isVisible = events[position].isVisible
            if (events[position].isVisible) {
                (holder as EventBindable<UnitEvent>).bind(events[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Each layout is inflated with attachToRoot false, since RecyclerView attaches item
            // views itself.
            Event.STATE_SPEEDING -> SpeedingHolder(SpeedingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            Event.FUEL_CONSUMPTION -> FuelConsumptionHolder(FuelConsumptionEventItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            Event.EV_CONSUMPTION -> EvConsumptionHolder(EvConsumptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> SpeedingHolder(SpeedingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    inner class EvConsumptionHolder(private val itemBinding: EvConsumptionItemBinding) : RecyclerView.ViewHolder(itemBinding.root), EventBindable<UnitEvent> {
        private lateinit var event: UnitEvent
        val itemView: View get() = itemBinding.root

        override fun bind(data: UnitEvent, position: Int) {
            event = data
            // DecimalFormat uses the locale's decimal separator, so the replace turns a comma into
            // a dot; e.g. 12.34 becomes "12,3" in a comma locale, then "12.3".
            val df = DecimalFormat("0.0")

            val consString = df.format(data.totalBatteryConsumption).replace(",", ".")
            val consPerDistString = df.format(data.batteryConsumptionPerDistance).replace(",", ".")

            var stypeNamestype: String = ""
            // userMeasure 0 or 3 picks the per-km icon and 1 or 2 the other icon, with the same
            // kWh label in both cases; any other value leaves the label empty and the drawable as
            // it was.
            when (data.userMeasure) {
                0, 3 -> {
                    itemBinding.consumptionPerDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kwh_km, 0, 0, 0)
                    stypeNamestype = itemView.context.getString(R.string.kwh)
                }
                1, 2 -> {
                    itemBinding.consumptionPerDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kwh_ml, 0, 0, 0)
                    stypeNamestype = itemView.context.getString(R.string.kwh)
                }

                else -> {}
            }
            val consumption = SpanTextFactory.styledValue(
                itemView.context,
                "$consString $stypeNamestype",
                R.style.Subheading2Default,
                R.style.Caption2Default
            )
            // The per-distance value gets no unit text; its unit is shown only by the drawable set
            // above.
            val consumptionPerDist =
                SpanTextFactory.styledValue(
                    itemView.context, consPerDistString, R.style.Subheading2Default,
                    R.style.Caption2Default
                )
            itemBinding.totalConsumption.text = consumption
            itemBinding.consumptionPerDistance.text = consumptionPerDist
        }

    }

    inner class FuelConsumptionHolder(private val itemBinding: FuelConsumptionEventItemBinding) : RecyclerView.ViewHolder(itemBinding.root), EventBindable<UnitEvent> {
        private lateinit var event: UnitEvent
        val itemView: View get() = itemBinding.root

        override fun bind(data: UnitEvent, position: Int) {
            event = data
            val df = DecimalFormat("0.0")

            val consString = df.format(data.totalConsumption).replace(",", ".")
            val consPerDistString = df.format(data.consumptionPerDistance).replace(",", ".")

            var stypeNamestype: String = ""
            // 0 gives the liter icon and liter label, 1 or 2 the mpg icon and gallon label, and 3
            // the liter icon with the gallon label; other values leave the label empty.
            when (data.userMeasure) {
                0 -> {
                    itemBinding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    stypeNamestype = itemView.context.getString(R.string.sensor_lt)
                }
                1,2 -> {
                    itemBinding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mpg, 0, 0, 0)
                    stypeNamestype = itemView.context.getString(R.string.sensor_gal)
                }
                3 -> {
                    itemBinding.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    stypeNamestype = itemView.context.getString(R.string.sensor_gal)
                }
                else -> {}
            }
            val consumption = SpanTextFactory.styledValue(
                itemView.context,
                "$consString $stypeNamestype",
                R.style.Subheading2Default,
                R.style.Caption2Default
            )
            val consumptionPerDist =
                SpanTextFactory.styledValue(
                    itemView.context, consPerDistString, R.style.Subheading2Default,
                    R.style.Caption2Default
                )
            itemBinding.fuelConsumptionValueTextView.text = consumption
            itemBinding.consumptionPerDistanceTextView.text = consumptionPerDist
        }
    }

    inner class SpeedingHolder(private val itemBinding: SpeedingItemBinding) : RecyclerView.ViewHolder(itemBinding.root), EventBindable<UnitEvent> {
        private lateinit var unitEvent: UnitEvent
        val itemView: View get() = itemBinding.root

        /**
         * Uses adapterPosition at tap time and stores it before calling the listener; e.g. tapping
         * row 2 fires and sets lastPosition to 2, tapping row 2 again does nothing, and tapping
         * row 5 fires again.
         */
        private fun onItemClick(adapter: UnitEventAdapter, holder: SpeedingHolder, view: View) {
            if (adapter.lastPosition != holder.adapterPosition) {
                adapter.lastPosition = holder.adapterPosition
                adapter.clickListener?.onEventClick(
                    adapter.selectedEvent,
                    holder.unitEvent,
                    view,
                    adapter.currentPosition,
                    holder.adapterPosition
                )
            }
        }

        /**
         * Resolves both resources with a null theme, so theme attributes are not applied.
         */
        private fun applyIconStyle(
            view: TextView,
            iconBackground: Int,
            textColor: Int,
        ) {
            view.background =
                ResourcesCompat.getDrawable(itemView.resources, iconBackground, null)
            view.setTextColor(ResourcesCompat.getColor(itemView.resources, textColor, null))
        }

        override fun bind(data: UnitEvent, position: Int) {
            unitEvent = data
            var time = ""
            // Only events whose type maps to SPEEDING get the time and badge styling; other types
            // that reach this holder through the fallback skip this block.
            if (EventType.from(unitEvent.type) == EventType.SPEEDING) {
                // Cleared first so a recycled row never keeps an earlier event's time when from is
                // null.
                itemBinding.eventTime.text = ""
                if (data.from != null) {
                    // Requires serverTime to be non-null whenever from is set, because its time
                    // zone drives the formatting.
                    time = DateTimeFormatter.formatDateTime(itemView.context, data.from!!.timeMs, data.serverTime!!.timeZone)
                    val spantime = SpanTextFactory.styledTime(
                        itemView.context, time, R.style.Subheading2Default,
                        R.style.Caption2Default
                    )
                    itemBinding.eventTime.text = spantime
                    // A zero diffTime together with a zero start time is treated as having no
                    // time, so the text is cleared again.
                    if (unitEvent.diffTime == 0L) {
                        if (data.from!!.timeMs == 0L) itemBinding.eventTime.text = ""
                    }
                }

                // The selected row's badge turns red and grows to 1.2 times its size over 500 ms,
                // while unselected rows animate back to normal size; speedLimit is nullable, so
                // layouts without it skip this.
                if (events[position].isSelected) {
                    itemBinding.speedLimit?.let {
                        applyIconStyle(it, R.drawable.red_circle, R.color.white)
                        it.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500)
                    }
                } else {
                    itemBinding.speedLimit?.let {
                        applyIconStyle(it,  R.drawable.speeding_icon_not_selected_back, R.color.black)
                        it.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500)
                    }
                }
            }
            // The listener is re-set on every bind so that it always refers to this holder and the
            // event it currently shows.
            itemView.setOnClickListener { view ->
                onItemClick(
                    this@UnitEventAdapter,
                    this,
                    view
                )
            }

            // Holds the speed unit label for both speeds: km/h by default, and mph when
            // userMeasure is 1 or 2.
            var curentTime = itemView.context.getString(R.string.km_h)
            var currentSpeed: String = ""
            // Takes the first space-separated token as an integer, e.g. "87 km/h" gives 87; a null
            // value or a non-integer token such as "87.5" leaves the text empty.
            try {
                currentSpeed = ImageSizing.formatCount(data.maxSpeedWithMetrics!!.split(" ")[0].toInt())
            } catch (e: Exception) {
            }
            var event_plus_kph: String = ""
            try {
                event_plus_kph = ImageSizing.formatCount(data.speedingValueWithMetrics!!.split(" ")[0].toInt())
            } catch (e: Exception) {
            }
            if (data.userMeasure == 1 || data.userMeasure == 2) {
                curentTime = itemView.context.getString(R.string.mph)
            }
            val current_speedFillString = SpanTextFactory.styledValue(
                itemView.context,
                "$currentSpeed $curentTime", R.style.Subheading2Default,
                R.style.Caption2Default
            )
            val event_plus_kphFillString = SpanTextFactory.styledValue(
                itemView.context,
                "$event_plus_kph $curentTime", R.style.Caption2Default,
                R.style.Caption2Default
            )
            // The "+ " prefix is styled separately and then joined to the speeding amount, giving
            // a label such as "+ 12 km/h".
            val plusSpan = SpannableString("+ ")
            plusSpan.setSpan(TextAppearanceSpan(itemView.context, R.style.Caption2Default), 0, plusSpan.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val finalSpeedingLabel = SpannableStringBuilder()
            finalSpeedingLabel.append(plusSpan)
            finalSpeedingLabel.append(event_plus_kphFillString)
            itemBinding.maxSpeed.text = current_speedFillString
            itemBinding.speedingValue.text = finalSpeedingLabel
            // A null limit sets null text, which clears the badge left from a previous bind.
            itemBinding.speedLimit?.text = data.limit?.let { ImageSizing.formatCount(it) }
        }
    }

}
