/*
 * Builds the unit list for the user, then flags which units have report templates and commands.
 * execute picks a source by session state: an expired session takes the repository's filtered
 * list, otherwise the grouped map is flattened and repeated ids are dropped. An optional mask, set
 * beforehand through withAccessMask, keeps only units whose access level holds every mask bit. The
 * flags are set on the returned unit objects themselves.
 */
package app.interactor

import app.repository.ObjectRepository as CommandRepository
import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.reports.ItemType
import result.AssignmentResult

class GetAccessibleUnits(private val itemRepository: UnitRepository,
                         private val commandRepository: CommandRepository,
                         private val reportsRepository: ReportRepository,
                         private val sessionRepository: SessionRepository
): BaseUseCase<List<AppUnit>>() {

    /**
     * Optional bit mask kept between calls; null means no access filtering, and it stays set until
     * withAccessMask is called again.
     */
    private var accessMask: Long? = null

    fun withAccessMask(mask: Long? = null) = apply {
        this.accessMask = mask
    }

    override suspend fun execute(): Resource2<AssignmentResult, List<AppUnit>> {
        val isWifiOnly = sessionRepository.isWifiOnly()
        var usersWithAccess: List<AppUnit> = if (sessionRepository.isSessionExpired()) {
            itemRepository.getUnitsFiltered(
                showHidden = isWifiOnly
            )
        } else {
            val itemsData = itemRepository.getUnitsByGroup(isWifiOnly)
            val items = mutableListOf<AppUnit>()
            itemsData.forEach { (_, value) ->
                items += value
            }
            val usersWithDuplicates = mutableListOf<AppUnit>()
            val uniqueIdChecker = HashSet<Long>()

            //Remove duplicate entities of AppUnit
            items.filterTo(usersWithDuplicates) {
                // HashSet.add returns false for an id already seen, so only the first unit with
                // each id is kept, in its original order.
                uniqueIdChecker.add(it.id)
            }

            usersWithDuplicates
        }
        accessMask?.let { mask ->
            usersWithAccess = usersWithAccess.filter {
                val userAccessLevel = it.userAccessLevel ?: 0L
                // Example: mask 0b0110 with level 0b0111 passes, while level 0b0101 fails because
                // bit 0b0010 is missing.
                userAccessLevel and mask == mask
            }
        }
        val templates = reportsRepository.getReportTemplates()
        for (item in usersWithAccess) {
            // hasReportTemplates becomes true when the template list is non-empty and holds at
            // least one template of type UNITS.
            val templatesForObject = templates?.find {
                it.itemType == ItemType.UNITS
            }
            templates?.let {
                if (templates.isNotEmpty() && templatesForObject != null) {
                    item.hasReportTemplates = true
                }
            }
            // A null userAccessLevel counts as 0, as in the mask filter. Flags are only ever set to
            // true.
            val commandsResults = commandRepository.getObjects(item.id, item.userAccessLevel ?: 0L)
            if (commandsResults.isNotEmpty()) {
                item.hasCommands = true
            }
        }
        return ResultWrapper.success(usersWithAccess)
    }

}
