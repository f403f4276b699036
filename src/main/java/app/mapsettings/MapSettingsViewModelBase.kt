/*
 * Declares the contract for the map settings screen: read-only state flows for the loaded settings
 * and the unit-count limit, lookups for map types and their names, a load call, and a setter for
 * each display option, where logEvent lets the implementation also report the toggle.
 */
package app.mapsettings

import androidx.lifecycle.ViewModel
import com.jalberix.bravaro.domain.entities.Settings
import kotlinx.coroutines.flow.StateFlow

abstract class MapSettingsViewModelBase : ViewModel() {

    abstract fun getMapTypeName(mapType: Int?): Int
    abstract fun getMapTypes(): List<Int>
    abstract fun getSettings(): StateFlow<Settings?>
    abstract fun loadData()
    abstract fun isMapTypeAvailable(mapType: Int): Boolean
    abstract fun getUnitsCountWithinLimit(): StateFlow<Boolean>
    abstract fun restoreDefaults()
    abstract fun setMapTypeOverride(mapType: Int, enabled: Boolean)
    abstract fun setGroupUnits(enabled: Boolean, logEvent: Boolean)
    abstract fun setGeofences(enabled: Boolean, logEvent: Boolean)
    abstract fun setDriverNames(enabled: Boolean, logEvent: Boolean)
    abstract fun setUnitIcons(enabled: Boolean, logEvent: Boolean)
    abstract fun setUnitNames(enabled: Boolean, logEvent: Boolean)
    abstract fun setTraffic(enabled: Boolean, logEvent: Boolean)
    abstract fun setUnitTrace(enabled: Boolean, logEvent: Boolean)

}
