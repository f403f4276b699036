/*
 * A use case whose execute wraps the session repository's info sections in a success result;
 * execute itself has no failure branch.
 */
package app.interactor

import core.BaseUseCase
import core.ResultWrapper
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.InfoSectionItem

class SessionInfoProvider(private val sessionRepository: SessionRepository) :
    BaseUseCase<List<InfoSectionItem>>() {

    override suspend fun execute(): ResultWrapper<List<InfoSectionItem>> {
        return ResultWrapper.success(sessionRepository.getInfoSections())
    }
}
