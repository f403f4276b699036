/*
 * Maps each WorkGenerationalId to one StartStopToken, and every read and write of that map happens
 * under one private lock.
 */
package androidx.work.impl

import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.generationalId

class RunningWorkTracker {
    private val lock = Any()
    private val runningWorks = mutableMapOf<WorkGenerationalId, StartStopToken>()

    operator fun contains(id: WorkGenerationalId): Boolean = synchronized(lock) {
        id in runningWorks
    }

    fun remove(id: WorkGenerationalId): StartStopToken? = synchronized(lock) {
        runningWorks.remove(id)
    }

    /**
     * Matches keys by spec id alone, so every generation of that spec is removed and returned; an
     * unknown id gives an empty list.
     */
    fun removeAllForWorkSpec(workSpecId: String): List<StartStopToken> = synchronized(lock) {
        val toRemove = runningWorks.filterKeys { it.workSpecId == workSpecId }
        toRemove.forEach { (key, _) -> runningWorks.remove(key) }
        toRemove.values.toList()
    }

    /**
     * Repeated calls for the same id return the same token instead of a new one.
     */
    fun getOrCreate(id: WorkGenerationalId): StartStopToken = synchronized(lock) {
        runningWorks.getOrPut(id) { StartStopToken(id) }
    }

    fun getOrCreateBySpec(spec: WorkSpec): StartStopToken {
        return getOrCreate(spec.generationalId())
    }
}
