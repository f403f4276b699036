package app.repository

import com.jalberix.bravaro.domain.entities.UserMessage

interface MessageRepository {
    /**
     * subtype is a String here but an Int in deleteUserMessage.
     */
    fun getUserMessages(status: Boolean, limit: Long, subtype: String): List<UserMessage>
    fun deleteUserMessage(subType: Int, unitId: Long, from: String)
}
