package app.repository

import com.jalberix.bravaro.domain.entities.UnitIconsModel

/**
 * Read-only vals such as language and theme cannot be written through this interface; only the
 * vars and setter functions change state.
 */
interface SettingsStore {
    fun setVibrationEnabled(enabled: Boolean)
    fun setMapType(mapType: Int)
    fun getUnitPosition(unitId: Long): Int
    var lastSyncTime: Long
    fun getUnitOrder(unitId: Long): Int
    val isFirstLaunch: Boolean
    fun getUnitIcon(iconKey: String): UnitIconsModel?
    val language: String
    val theme: String
    var isAutoRefresh: Boolean
    var isSoundEnabled: Boolean
    var isPushEnabled: Boolean
    var refreshInterval: Long
    val isCompactMode: Boolean
    val lastLoginTime: Long
    val userName: String
    /**
     * pageSize and the selection values below are nullable, so readers need a fallback for null.
     */
    val pageSize: Int?
    val selectedGroupIdValue: Long?
    fun setLastUnitId(id: Long)
    fun setLastAccountId(id: Long)
    /**
     * Both setters take a non-null Long while selectedUnitId and selectedGroupIdValue are
     * nullable, so a null selection can be read but not written back here.
     */
    fun setSelectedUnitId(unitId: Long)
    fun setSelectedGroupId(id: Long)
    var serverUrl: String
    val selectedUnitId: Long?
    val isLoggedIn: Boolean
    fun reset()
}
