package domain.units

import com.jalberix.bravaro.domain.entities.Group
import java.io.Serializable

/**
 * A unit, or a unit group with its units' ids, in a selection list; isChecked marks it selected.
 */
data class UnitItem(
    val id: Long,
    val name: String = "",
    val isChecked: Boolean = false,
    val unitIds: List<Long> = emptyList(),
    val iconUrl: String? = null
) : Serializable {

    constructor(group: Group) : this(group.id, group.name, unitIds = group.unitIds)
}
