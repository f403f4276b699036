/*
 * Asks the expiration repository for ExpirationInfo using a flag supplied beforehand through
 * setEnabled. setEnabled returns the same instance, so calls chain as setEnabled(x).execute(). If
 * the flag was never set, execute returns the NoInput error instead of calling the repository.
 */
package app.interactor

import app.repository.ExpirationRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import result.AssignmentResult

class CheckExpiration constructor(
    private val expirationInfoRepository: ExpirationRepository
) : BaseUseCase<ExpirationInfo>() {

    /**
     * Null until setEnabled is first called; after that the value stays for every later execute.
     */
    private var enabled: Boolean? = null

    override suspend fun execute(): ResultWrapper<ExpirationInfo> =
        when {
            enabled == null -> ResultWrapper.error(AssignmentResult.NoInput)
            else -> ResultWrapper.success(expirationInfoRepository.getExpirationInfo(enabled!!))
        }

    fun setEnabled(enabled: Boolean): CheckExpiration {
        this.enabled = enabled
        return this
    }
}
