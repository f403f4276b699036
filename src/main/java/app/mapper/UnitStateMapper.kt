package app.mapper

import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.domain.entities.SensorState
import time.ZonedTime
import com.jalberix.bravaro.domain.entities.UnitState as DomainUnitState

/**
 * The unit's state in the screens' form with the given sensor values; serverTime is the
 * session's server time the state is shown against.
 */
@Suppress("UNUSED_PARAMETER")
fun UnitState.toDomain(serverTime: ZonedTime, sensorStates: List<SensorState>): DomainUnitState =
    DomainUnitState(
        unitId = id,
        ignition = ignition,
        isMoving = isMoving,
        fuelLevel = fuelLevel?.toDoubleOrNull(),
        chargeLevel = chargeLevel?.toDoubleOrNull(),
        lastUpdate = from,
        sensors = sensorStates
    )
