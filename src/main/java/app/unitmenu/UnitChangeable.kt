package app.unitmenu

/**
 * A page of the unit details: it drops its selection, and shows the unit again when it changed.
 */
interface UnitChangeable {
    fun clearSelection()

    fun onUnitChanged()
}
