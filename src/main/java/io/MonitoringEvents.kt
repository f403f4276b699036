package io

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Events of the monitoring screen that others can follow: a unit picked on the map or in a
 * cluster's list.
 */
object MonitoringEvents {
    private val unitSelected = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val unitSelections: SharedFlow<Unit> = unitSelected.asSharedFlow()

    fun onUnitSelectedFlow() {
        unitSelected.tryEmit(Unit)
    }
}

fun eventBus(): MonitoringEvents = MonitoringEvents
