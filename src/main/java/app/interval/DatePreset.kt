package app.interval

/**
 * The preset intervals a user can pick instead of entering dates.
 */
enum class DatePreset {
    TODAY,
    YESTERDAY,
    WEEK,
    MONTH,
}
