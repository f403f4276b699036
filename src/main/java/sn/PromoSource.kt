package sn

/**
 * Where the user came to the unit card settings from.
 */
enum class PromoSource {
    CAME_FROM_PROMO
}
