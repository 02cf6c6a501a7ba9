package app.messages

import com.jalberix.wialon.domain.entities.UserMessage

/**
 * The user's messages (CMS messages) on the tracking server.
 */
interface UserMessagesRepository {
    fun getMessages(forceUpdate: Boolean): List<UserMessage>
    fun setMessageRead(messageId: Int)
}
