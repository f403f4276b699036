package app.callbacks

/**
 * The buttons of the cards above the unit list: clear the new units, and the promo card's skip
 * and confirm.
 */
interface UnitsHeaderCallbacks {
    fun onClearNewUnits()

    fun onSkip()

    fun onConfirm()
}
