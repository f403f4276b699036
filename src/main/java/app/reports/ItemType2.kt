package app.reports

/**
 * The kinds of objects a report runs on.
 */
enum class ItemType2 {
    UNITS,
    GROUPS,
    GEOFENCES,
    GEOFENCES_GROUPS
}
