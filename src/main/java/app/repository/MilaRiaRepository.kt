package app.repository

import com.jalberix.bravaro.domain.entities.MilaRia

interface MilaRiaRepository {
    /**
     * The chart of one sensor between start and end (s).
     */
    fun getMilaRia(start: Long, end: Long, sensorId: Int): MilaRia
}
