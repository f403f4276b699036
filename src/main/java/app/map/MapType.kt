package app.map

/**
 * A base map by its MapLayers code, as the user's settings name it (0: none chosen).
 */
data class MapType(val code: Int)
