/*
 * Declares group renaming and a selection save taking added, removed and selected id lists.
 */
package app.repository

interface UnitGroupRepository {
    fun updateName(groupId: Long, name: String)
    fun saveSelection(
        unitId: Long,
        addedIds: MutableList<Long>,
        removedIds: MutableList<Long>,
        selectedIds: List<Long>,
        groupId: Int,
        name: String
    )
}
