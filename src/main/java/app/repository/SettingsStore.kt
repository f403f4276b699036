/*
 * Declares plain preference reads and writes: vibration, sound, push and auto-refresh flags, map
 * type, theme, refresh interval, sync and login times, selected and last unit, group and account,
 * push token, server URL, and per-unit icon, order and position. getPageSize,
 * getSelectedGroupIdValue and getSelectedUnitId may return null.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.UnitIconsModel

interface SettingsStore {
    fun setVibrationEnabled(enabled: Boolean)
    fun setMapType(mapType: Int)
    fun getUnitPosition(unitId: Long): Int
    fun getLastSyncTime(): Long
    fun setLastSyncTime(time: Long)
    fun getUnitOrder(unitId: Long): Int
    fun isFirstLaunch(): Boolean
    fun getUnitIcon(iconKey: String): UnitIconsModel
    fun getPushToken(): String
    fun getTheme(): String
    fun isAutoRefresh(): Boolean
    fun setAutoRefresh(value: Boolean)
    fun isSoundEnabled(): Boolean
    fun setSoundEnabled(enabled: Boolean)
    fun isPushEnabled(): Boolean
    fun setPushEnabled(value: Boolean)
    fun getRefreshInterval(): Long
    fun setRefreshInterval(interval: Long)
    fun isCompactMode(): Boolean
    fun getLastLoginTime(): Long
    fun getUserName(): String
    /**
     * A nullable Int, unlike SessionRepository.getPageSize, which returns a plain Int.
     */
    fun getPageSize(): Int?
    fun getSelectedGroupIdValue(): Long?
    fun setLastUnitId(id: Long)
    fun setLastAccountId(id: Long)
    fun setSelectedUnitId(unitId: Long)
    fun setSelectedGroupId(id: Long)
    fun getServerUrl(): String
    fun setPushToken(token: String)
    fun getSelectedUnitId(): Long?
    fun isLoggedIn(): Boolean
    fun reset()
}
