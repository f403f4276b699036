package qk

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * Whether the stored session and accounts are in an older format that has to be logged out and
 * read again. This program keeps them in one format (the session store and the system accounts),
 * so there is never one to migrate.
 */
class IsMigrationNeededUseCase : BaseUseCase<Boolean>() {
    override suspend fun execute(): Resource<AssignmentResult, Boolean> = ResultWrapper.success(false)
}
