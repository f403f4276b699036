package so

import com.jalberix.bravaro.domain.entities.Group

/**
 * A unit group as lists show it: its name followed by its unit count.
 */
object GroupNameFormatter {
    fun format(group: Group): Group = group.copy(name = "${group.name} (${group.unitIds.size})")
}
