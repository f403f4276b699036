package usecase

import kotlinx.coroutines.Job

/**
 * Runs the use case for its effect; the result is not handed on.
 */
fun execute(useCase: core.BaseUseCase<*>): Job = useCase.launch()
