package app.map

/**
 * The map layers a user can pick, by the layer code kept in the user's settings ("map_layer").
 */
enum class MapLayers(val code: Int) {
    GOOGLE_DEFAULTS(1),
    GOOGLE_SATELLITE(2),
    GOOGLE_TERRAIN(3),
    GOOGLE_HYBRID(4),
    JALBERIX_MAPS(11),
    OPEN_STREET_MAP(12),
    YANDEX(13);

    companion object {
        fun isValidCode(code: Int): Boolean = entries.any { it.code == code }
    }
}
