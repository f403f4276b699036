/*
 * Decides whether the stored app state counts as expired by comparing timestamps from
 * SettingsStore with fixed millisecond limits. In some branches it also writes the current time
 * back, so the check has side effects. A stored time of 0 is treated as never recorded.
 * SaveLastUsageTime writes the refresh-interval timestamp that this code reads.
 */
package app.interactor

import app.repository.SettingsStore

/**
 * ExpirationChecker class that provide functionality for check current app expiration state.
 */
class ExpirationChecker constructor(
    private val appSettings: SettingsStore
) {

    /**
     * Checks whether the saved app state is expired
     *
     * @return true if app global state is expired
     */
    fun isExpired(): Boolean {

        // Either flag returns not expired before any timestamp is read.
        if (appSettings.isSoundEnabled() || appSettings.isAutoRefresh()) {
            return false
        }
        val shouldCheck = appSettings.isCompactMode()
        val lastSplashScreenVisit = appSettings.getRefreshInterval()
        val lastLoginTime = appSettings.getLastLoginTime()
        val lastUnitSyncTime = appSettings.getLastSyncTime()

        val currentTime = System.currentTimeMillis()

        // In compact mode no limit is checked: the current time is saved with setSelectedUnitId
        // and the result is false.
        if (shouldCheck) {
            appSettings.setSelectedUnitId(System.currentTimeMillis())
        } else {
            // Example: a sync 4 days ago gives about 345600000 ms, which is above 259200000, so
            // the state is expired.
            if (lastUnitSyncTime != 0L && currentTime - lastUnitSyncTime > MAX_SYNC_TIME) {
                return true
            }
            // Applies only when no sync time has ever been stored.
            if (lastSplashScreenVisit != 0L && currentTime - lastSplashScreenVisit > MAX_NO_SCREEN_VISITS && lastUnitSyncTime == 0L) {
                return true
            }

            // Without a refresh-interval time, the login time decides. On a first run with neither
            // time stored, the current time is saved through setLastUnitId and the result is not
            // expired.
            if (lastSplashScreenVisit == 0L) {
                if (lastLoginTime == 0L) {
                    appSettings.setLastUnitId(System.currentTimeMillis())
                } else {
                    if (currentTime - lastLoginTime > MAX_NO_SYNC_TIME && lastUnitSyncTime == 0L) {
                        return true
                    }
                }
            }
        }
        return false
    }

    companion object {
        private const val MAX_NO_SCREEN_VISITS = 604800000L //7 days
        private const val MAX_NO_SYNC_TIME = 259200000L //3 days
        private const val MAX_SYNC_TIME = 259200000L //3 days
    }
}
