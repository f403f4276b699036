/*
 * Declares sync state: a running-flag setter, counters, status text, and reset.
 */
package app.repository

interface SyncStatus {
    fun setRunning(running: Boolean)
    val retryCount: Int
    val status: String
    val isSyncing: Boolean
    val errorCount: Int
    fun reset()
}
