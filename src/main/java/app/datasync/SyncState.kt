package app.datasync

import app.repository.SyncStatus

/**
 * Whether a sync is running, for this run of the app. Nothing counts retries or errors yet, so
 * both stay 0.
 */
class SyncState : SyncStatus {

    @Volatile
    override var isSyncing: Boolean = false
        private set

    override val retryCount: Int = 0

    override val errorCount: Int = 0

    override val status: String
        get() = if (isSyncing) "syncing" else "idle"

    override fun setRunning(running: Boolean) {
        isSyncing = running
    }

    override fun reset() {
        isSyncing = false
    }
}
