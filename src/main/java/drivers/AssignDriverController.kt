package drivers

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ScrollView
import app.driver.AssignDriverUseCase
import app.driver.GetDriversUseCase
import app.model.PlaybackUnit
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.DriverAssignment
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R

/**
 * The screen that assigns a driver to the unit: the drivers of the user's resources, checked when
 * bound to the unit. A tap binds the driver to the unit, or frees it when it is bound to it; then
 * the screens are told that the unit's drivers were reset and this screen closes.
 */
class AssignDriverController(args: Bundle) : Controller(args) {

    constructor(unit: PlaybackUnit?) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    @Suppress("DEPRECATION")
    private val unit: PlaybackUnit? by lazy { args.getParcelable(KEY_UNIT) }

    private val drivers get() = (activity!!.application as App).data.driverRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val list = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
        GetDriversUseCase(drivers).execute { result ->
            result.handle({}, { found ->
                @Suppress("UNCHECKED_CAST")
                (found as List<Driver>).forEach { list.addDriver(it) }
            })
        }
        return ScrollView(container.context).apply {
            setBackgroundColor(context.getColor(R.color.white))
            addView(list)
        }
    }

    private fun LinearLayout.addDriver(driver: Driver) {
        val padding = (16 * resources.displayMetrics.density).toInt()
        val checkMark = TypedValue().also { context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, it, true) }
        addView(CheckedTextView(context).apply {
            text = driver.name
            isChecked = driver.boundUnitId == unit?.id
            setCheckMarkDrawable(checkMark.resourceId)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(context.getColor(R.color.text_default))
            setPadding(padding, padding, padding, padding)
            setOnClickListener { assign(driver, !isChecked) }
        })
    }

    private fun assign(driver: Driver, assign: Boolean) {
        val unitId = unit?.id ?: return
        AssignDriverUseCase(drivers)
            .setAssignment(DriverAssignment(unitId, listOf(DriverAssignment.Driver(driver.id, driver.name, driver.resourceId, assign))))
            .execute { result ->
                result.handle({}, {
                    (activity as? MainActivity)?.eventBus?.dispatch(Reset)
                    router.popController(this)
                })
            }
    }

    /**
     * Posted when the unit's drivers were reset.
     */
    data object Reset : ControllerEvent

    private companion object {
        const val KEY_UNIT = "unit"
    }
}
