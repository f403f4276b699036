/*
 * Holds two device-side repositories. The first turns the session's stored templates into report
 * templates and refuses to run reports. The second answers command queries from CommandDao and
 * from the stored units, and refuses to send commands.
 */
package app.item

import app.command.CommandDao
import app.core.AppException
import app.objects.ObjectItem
import app.objects.ObjectTag
import app.repository.ObjectRepository
import app.repository.ReportRepository
import app.settings.SessionSettings
import com.jalberix.bravaro.domain.entities.reports.ItemType
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.reports.Template
import ui.ServiceException

/**
 * The report templates of the session's resources (loaded after login). Reports are not run from
 * this repository.
 */
class ReportTemplatesRepository(private val sessionLocal: SessionSettings) : ReportRepository {

    /**
     * Fixed values: no report is ever running and no result is kept.
     */
    override val isReportRunning: Boolean = false
    override val lastReportResult: ReportResult? = null

    /**
     * An itemType of avl_unit_group gives GROUPS; any other value, null included, gives UNITS.
     * When no templates are stored, the result is an empty list.
     */
    override fun getReportTemplates(): List<Template> = sessionLocal.getReportTemplates().orEmpty().map {
        Template(it.id, it.resourceId, it.name, if (it.itemType == "avl_unit_group") ItemType.GROUPS else ItemType.UNITS)
    }

    /**
     * Returns the same default settings for every unit.
     */
    override fun getReportSettings(unitId: Long): ReportsSettings = ReportsSettings()

    /**
     * Always throws AppException.
     */
    override fun executeReport(unitId: Long, perfordance: Long, firstLine: String, id: Template, from: Long, to: Long, callback: String): ReportResult =
        throw AppException("Reports are not run on this device")
}

/**
 * The commands of the stored units: a unit's commands the user's access level allows.
 */
class UnitCommandsRepository(private val commandDao: CommandDao, private val itemLocal: ItemLocal) : ObjectRepository {

    /**
     * A command is kept when all bits of its access level are set in tempObjectId: level 0x3
     * passes under 0x7 but not under 0x5, since 0x3 and 0x5 is 0x1. A null level counts as 0 and
     * always passes.
     */
    override fun getObjects(objetDeleted: Long, tempObjectId: Long): List<ObjectItem> =
        commandDao.getCommands(objetDeleted)
            .filter { ((it.accessLevel ?: 0L) and tempObjectId) == (it.accessLevel ?: 0L) }
            .map { ObjectItem(it.name, it.type.orEmpty(), it.accessLevel ?: 0L) }

    /**
     * Returns the first command whose name matches exactly.
     */
    override fun findObject(unitId: Long, name: String): ObjectItem? =
        commandDao.getCommands(unitId).find { it.name == name }?.let { ObjectItem(it.name, it.type.orEmpty(), it.accessLevel ?: 0L) }

    override fun getObjectNames(objectId: LongArray): Map<Long, List<String>> =
        objectId.associateWith { id -> commandDao.getCommands(id).map { it.name } }

    /**
     * Commands without a type are left out, and equal types collapse into one tag.
     */
    override fun getObjectTags(unitId: Long): Set<ObjectTag> = commandDao.getCommands(unitId).mapNotNull { it.type }.map { ObjectTag(it) }.toSet()

    /**
     * Always throws ServiceException.
     */
    override fun updateObjects(runUpd: LongArray, str: String, tag: String): Unit = throw ServiceException("Commands are not sent from this device")

    /**
     * Reads the stored unit's commands instead of CommandDao; a unit without commands gives an
     * empty list.
     */
    override fun fetchObjects(objectId: Long, from: Long, to: Long, flags: Int): Any = itemLocal.getUnit(objectId).commands.orEmpty()
}
