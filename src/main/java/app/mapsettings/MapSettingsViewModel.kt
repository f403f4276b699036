/*
 * Backs the map settings screen: it loads the user's settings and a monitoring-unit count through
 * interactors, publishes them as state flows, and saves each display toggle through
 * UpdateMapLayer. Loaded settings seed settingsFlags, a cached flag set. Each toggle changes one
 * flag in that cache and saves the whole set, so the cache has to match the last load or reset
 * before any toggle. Interactor callbacks write state inside viewModelScope coroutines, and
 * toggles can also post an analytics event when logEvent is true.
 */
package app.mapsettings

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.interactor.GetItemsInteractor
import app.interactor.GetUserSettings
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.UpdateMapLayer
import app.map.MapLayers
import app.mapflags.MapFlag
import app.mapflags.MapFlags
import app.mapview.MapPreferences
import app.mapview.MapTypes
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MapSettingsViewModel(
    private var context: Context,
    private val loadSettings: GetUserSettings,
    private val saveSettings: UpdateMapLayer,
    private var analyticsPostEvent: PostAnalyticsEventInteractor,
    private var getMonitoringUnitsCount: GetItemsInteractor,
    private val sessionRepository: SessionRepository
): MapSettingsViewModelBase() {
    /**
     * Stays null until a successful load; a failed load leaves it null.
     */
    private val _settings = MutableStateFlow<Settings?>(null)
    private val settings = _settings.asStateFlow()
    /**
     * Starts true, so the limit counts as met until the count arrives, and it stays true if
     * counting fails.
     */
    private val _unitsCountWithinLimit = MutableStateFlow(true)
    private val unitsCountWithinLimit = _unitsCountWithinLimit.asStateFlow()
    private val _settingsLoaded = MutableStateFlow(false)
    private val settingsLoaded = _settingsLoaded.asStateFlow()
    /**
     * Holds seven display options as one value; every setter saves this whole value, not just the
     * flag it changed.
     */
    private var settingsFlags = MapFlags.default()

    override fun getMapTypeName(mapType: Int?): Int = MapTypes.getMapTypeName(mapType, context)
    override fun getMapTypes(): List<Int> = MapTypes.getMapTypes(context.resources)

    override fun getSettings() = settings

    override fun loadData() {
        // Runs independently of the settings load below; neither call waits for the other.
        getMonitoringUnitsCount.execute {
            it.handle(
                {},
                { monitoringUnitsCount ->
                    viewModelScope.launch {
                        // A count of 100 gives true, and 101 gives false.
                        _unitsCountWithinLimit.value = monitoringUnitsCount <= 100
                    }
                }
            )
        }

        loadSettings.execute { result ->
            result.handle(
                {
                    viewModelScope.launch {
                        // A failed load still marks loading as done, with settings left null.
                        _settingsLoaded.value = true
                    }
                },
                { settings ->
                    viewModelScope.launch {
                        _settings.value = settings
                        _settingsLoaded.value = true
                        // Each of these seven flags is replaced by the loaded value, so a toggle
                        // made before this coroutine runs is replaced in the cache too, although
                        // it was already saved.
                        with(settings) {
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.TRAFFIC, isUseGoogleTraffic)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_ICON, isUseIcon)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_NAME, isUseUnitName)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.DRIVER_NAME, isUseDriverName)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.GROUP_UNITS, isClustering)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.GEO_FENCES, isShowGeofences)
                            settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_TRACE, isUseUnitTrace)
                        }
                    }
                }
            )
        }
    }

    override fun isMapTypeAvailable(mapType: Int): Boolean {
        // YANDEX is accepted whatever the provider. Any other code must be valid and the provider
        // must be MAP_GOOGLE, so a valid non-Yandex code under another provider returns false.
        return mapType == MapLayers.YANDEX.code ||
                (MapLayers.isValidCode(mapType) && MapPreferences.getMapProvider(context) == MapPreferences.MapProvider.Type.MAP_GOOGLE)
    }

    override fun getUnitsCountWithinLimit() = unitsCountWithinLimit

    override fun restoreDefaults() {
        // The cache goes back to the defaults too, so a later toggle does not save the old flags.
        settingsFlags = MapFlags.default()
        // Unlike the setters, this call passes no arguments, so no flag set is sent with it.
        saveSettings.setInput().launch()
    }

    override fun setMapTypeOverride(mapType: Int, enabled: Boolean) {
        // Saved per layer type, and settingsFlags is left unchanged.
        saveSettings.setInput(layerType = mapType, layerEnabled = enabled).launch()
    }

    override fun setGroupUnits(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.GROUP_UNITS, enabled)
        // The full flag set goes out as layerOpacity, and each setter below follows the same
        // pattern.
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            // The result is discarded by the empty subscribe block.
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "icon-grouping_on" else "icon-grouping_off" ))
                .subscribe {}
        }
    }

    override fun setGeofences(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.GEO_FENCES, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "geofences_on" else "geofences_off" ))
                .subscribe {}
        }
    }

    override fun setDriverNames(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.DRIVER_NAME, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        // Runs whether or not logEvent is set. Enabling driver names on a verified session turns
        // trial mode off and posts set_driver_names, while disabling does nothing here.
        if(sessionRepository.isVerified() && enabled) {
            sessionRepository.setIsTrialMode(false)
            analyticsPostEvent.withEvent(AnalyticsEvent(name = "set_driver_names"))
                .subscribe {}
        }

        // If enabled and logEvent are both true on a verified session, two events are posted.
        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "driver-names_on" else "driver-names_off" ))
                .subscribe {}
        }
    }

    override fun setUnitIcons(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_ICON, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "unit-icons_on" else "unit-icons_off" ))
                .subscribe {}
        }
    }

    override fun setUnitNames(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_NAME, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "unit-names_on" else "unit-names_off" ))
                .subscribe {}
        }
    }

    override fun setTraffic(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.TRAFFIC, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "traffic_on" else "traffic_off" ))
                .subscribe {}
        }
    }

    override fun setUnitTrace(enabled: Boolean, logEvent: Boolean) {
        settingsFlags = MapFlags.set(settingsFlags, MapFlag.UNIT_TRACE, enabled)
        saveSettings.setInput(layerOpacity = settingsFlags).launch()

        if (logEvent) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent(name = "map_adjustment", param = "settings_type", value = if(enabled) "unit-trace_on" else "unit-trace_off" ))
                .subscribe {}
        }
    }
}
