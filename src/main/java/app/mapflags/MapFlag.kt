package app.mapflags

/**
 * A map display setting that MapFlags keeps as one bit.
 */
enum class MapFlag {
    TRAFFIC,
    UNIT_ICON,
    UNIT_NAME,
    DRIVER_NAME,
    GROUP_UNITS,
    GEO_FENCES,
    UNIT_TRACE
}
