/*
 * Declares object lookups and updates keyed by Long ids; updateObjects declares ServiceException,
 * findObject may return null, and fetchObjects returns Any, so callers must cast its result.
 */
package app.repository

import app.objects.ObjectItem
import app.objects.ObjectTag
import ui.ServiceException

interface ObjectRepository {
    fun getObjectNames(objectId: LongArray): Map<Long, List<String>>
    @Throws(ServiceException::class)
    fun updateObjects(runUpd: LongArray, str: String, tag: String)
    fun getObjectTags(unitId: Long): Set<ObjectTag>
    fun getObjects(objetDeleted: Long, tempObjectId: Long): List<ObjectItem>
    fun fetchObjects(objectId: Long, from: Long, to: Long, flags: Int): Any
    fun findObject(unitId: Long, name: String): ObjectItem?
}
