/*
 * Two notification tabs; their ordinals, 0 and 1, are what get stored.
 */
package app.notifications2

enum class NotificationTab {
    HISTORY,
    TEMPLATES
}
