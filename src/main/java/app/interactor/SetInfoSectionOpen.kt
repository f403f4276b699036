/*
 * Updates one stored info section and writes the whole list back. With a type set through
 * withTypeAndOpen, the section of that type gets its open state changed; otherwise the section
 * from withInfoSection replaces the stored one of the same type.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import result.AssignmentResult

class SetInfoSectionOpen(private val sessionRepository: SessionRepository): BaseUseCase<Unit>() {

    private var type: String? = null
    private var open: Boolean? = null
    private var infoSection: InfoSectionItem? = null

    fun withTypeAndOpen(type: String, open: Boolean) = apply {
        this.type = type
        this.open = open
    }

    fun withInfoSection(infoSection: InfoSectionItem) = apply {
        this.infoSection = infoSection
    }

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        // A mutable copy is edited so the entry can be replaced by index before setInfoSections
        // saves the list.
        val sections = sessionRepository.getInfoSections().toMutableList()
        type
            ?.let {

                val sectionByType = sections.find { section ->
                    section.type == type
                }
                // If no section matches, sectionByType is null and the !! on the next lines throws
                // NullPointerException.
                val index = sections.indexOf(sectionByType)
                sectionByType?.setOpen(open!!)
                sections[index] = sectionByType!!
                sessionRepository.setInfoSections(sections)

            } ?: run {

            val section = sections.find { section ->
                section.type == infoSection!!.type
            }
            val index = sections.indexOf(section)
            sections[index] = infoSection!!
            sessionRepository.setInfoSections(sections)
        }

        return ResultWrapper.success(Unit)
    }
}
