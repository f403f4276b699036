/*
 * Runs one polling step against the group repository. In update mode it calls updateGroup with the
 * stored type and item; otherwise it calls refreshGroups.
 */
package app.interactor

import app.repository.GroupRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * Depending on the configured mode, either updates item states or refreshes them.
 */
class ItemStatePolling(
    private val itemStateRepository: GroupRepository
) : BaseUseCase<Unit>() {

    private var mode: Boolean? = null
    private var initItem: Long? = null
    private val enabled = true
    private var type = 2000L

    override suspend fun run(): Resource<AssignmentResult, Unit> {
        if (!enabled) return ResultWrapper.success(Unit)
        // mode is force-unwrapped, so configure must be called before run or a
        // NullPointerException is thrown.
        if (mode!!) {
            itemStateRepository.updateGroup(type, initItem)
        } else {
            itemStateRepository.refreshGroups()
        }

        return ResultWrapper.success(Unit)
    }

    /**
     * Every call overwrites all three fields. Omitting args resets initItem to null, and omitting
     * channelId sets type back to 2000.
     */
    fun configure(
        updateMode: Boolean,
        channelId: Long = 2000L,
        args: Long? = null
    ): ItemStatePolling {
        initItem = args
        mode = updateMode
        type = channelId
        return this
    }
}
