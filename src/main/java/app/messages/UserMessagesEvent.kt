/*
 * Events the messages screen sends to its view model: start, stop, and mark one message read.
 */
package app.messages

import com.jalberix.wialon.domain.entities.UserMessage

sealed class UserMessagesEvent {
    object Start : UserMessagesEvent()
    object Stop : UserMessagesEvent()
    data class MarkAsRead(val message: UserMessage) : UserMessagesEvent()
}
