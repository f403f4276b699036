package app.repository

import com.jalberix.bravaro.domain.entities.UserMessage

interface MessageRepository {
    /**
     * The user's messages: isRead true gives those from before the session's login (loginTime, s),
     * false the newer ones.
     */
    fun getUserMessages(isRead: Boolean, loginTime: Long, sid: String): List<UserMessage>
    fun deleteUserMessage(messageId: Int, loginTime: Long, sid: String)
}
