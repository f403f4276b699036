package app.repository

import com.jalberix.bravaro.domain.entities.UserMessage

interface MessageRepository {
    /**
     * The messages of the user userId (the session's getLoginTime): isRead true gives the read
     * ones, false the unread ones.
     */
    fun getUserMessages(isRead: Boolean, userId: Long, sid: String): List<UserMessage>
    fun deleteUserMessage(messageId: Int, userId: Long, sid: String)
}
