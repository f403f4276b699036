package app.repository

import com.jalberix.bravaro.domain.entities.MilaRia

interface MilaRiaRepository {
    /**
     * end is an Int while start is a Long, so a Long end has to be narrowed first, and values
     * above Int.MAX_VALUE do not fit.
     */
    fun getMilaRia(id: Long, start: Long, end: Int): MilaRia
}
