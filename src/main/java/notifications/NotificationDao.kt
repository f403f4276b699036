package notifications

/**
 * Storage of the notifications received by push, per user and app version.
 */
abstract class NotificationDao {

    /**
     * Drops the user's notifications received under another app version, then all but the
     * newest limit of the rest.
     */
    abstract fun clearPendingRequests(userId: Long, appVersion: Int, limit: Int)
}
