/*
 * Declares one unit-event query; unit, eventType, page and subtype may be null, and sort is a
 * required Boolean.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitEvent

interface UnitEventRepository {
    fun getUnitEvents(
        unit: AppUnit?,
        startTime: Long,
        offsetDays: Int,
        eventType: Int?,
        page: Int?,
        subtype: Int?,
        sort: Boolean
    ): List<UnitEvent>
}
