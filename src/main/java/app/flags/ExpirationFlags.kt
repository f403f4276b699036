package app.flags

/** Flags of the account data: SHOW_MIN_DAYS_ALERT_MASK asks to warn before the account expires. */
enum class ExpirationFlags(val value: Int) {
    SHOW_MIN_DAYS_ALERT_MASK(0x1)
}
