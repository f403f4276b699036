/*
 * Shortens core's use case and resource types; Resource and ResultWrapper are identical.
 */
package bk

import result.AssignmentResult

typealias BaseUseCase = core.BaseUseCase<Any?>

typealias Resource<T> = core.Resource<AssignmentResult, T>

typealias Resource2<F, T> = core.Resource<F, T>

typealias ResultWrapper<T> = core.Resource<AssignmentResult, T>
