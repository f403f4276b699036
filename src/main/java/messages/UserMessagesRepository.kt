/*
 * Each call builds a batch with one request, sends it with the given session id and unwraps the
 * first result inside BaseRepository's execute. The read and unread filtering happens here, not on
 * the server.
 */
package messages

import api.GsonResponseHandler
import app.repository.MessageRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.BaseRepository
import com.jalberix.bravaro.data.model.UserNotificationModel
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.remote.parser.UserNotificationsParser
import flags.DataFlags
import remote.batch.BatchBuilder
import remote.batch.BatchRemote
import ui.UrlHelper

/**
 * The messages the server keeps for the user (the user's "usnf", read through
 * core/update_data_flags), picked by their read flag. Deleting removes the message of the user on
 * the server (user/update_user_notification).
 */
class UserMessagesRepository(
    private val batchRemote: BatchRemote,
    private val urlHelper: UrlHelper
) : BaseRepository(), MessageRepository {

    /**
     * Asks for the data flags of exactly this user, as a one-element collection spec, and parses
     * the user notifications out of the first batch result.
     */
    override fun getUserMessages(isRead: Boolean, userId: Long, sid: String): List<UserMessage> {
        val spec = JsonObject().apply {
            addProperty("type", "col")
            add("data", JsonArray().apply { add(userId) })
            addProperty("flags", DataFlags.userDataFlags())
            addProperty("mode", 0)
        }
        val params = JsonObject().apply { add("spec", JsonArray().apply { add(spec) }) }
        val batch = BatchBuilder().addRequest("core/update_data_flags", params, UserNotificationsParser(Gson()))
        // The parser's result comes back untyped, so it is cast to the notification models.
        @Suppress("UNCHECKED_CAST")
        val models = execute {
            batchRemote.executeBatch(urlHelper.getApiUrl(), batch, sid).unwrap().getResults().first().unwrap() as List<UserNotificationModel>
        }
        // A message is kept only when its read flag equals isRead. Its type is widened to Long for
        // UserMessage.
        return models.filter { it.isRead == isRead }
            .map { UserMessage(it.type.toLong(), it.title, it.contents.text, it.time) }
    }

    /**
     * Sends one delete call for this message of the user; the response is only unwrapped, and
     * nothing is returned.
     */
    override fun deleteUserMessage(messageId: Int, userId: Long, sid: String) {
        val params = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("id", messageId)
            addProperty("callMode", "delete")
        }
        val batch = BatchBuilder().addRequest("user/update_user_notification", params, GsonResponseHandler(Gson()))
        execute { batchRemote.executeBatch(urlHelper.getApiUrl(), batch, sid).unwrap().getResults().first().unwrap() }
    }
}
