/*
 * Shorter names for core's use case and Resource types; Result and ResultWrapper are the same
 * type.
 */
package usecase

import result.AssignmentResult

typealias BaseUseCase = core.BaseUseCase<Any?>

typealias Result<T> = core.Resource<AssignmentResult, T>

typealias ResultWrapper<T> = core.Resource<AssignmentResult, T>

typealias Resource2<F, T> = core.Resource<F, T>
