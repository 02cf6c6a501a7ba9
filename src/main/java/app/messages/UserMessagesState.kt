/*
 * One immutable snapshot the messages screen draws; the defaults mean not loading, no server time
 * and no messages.
 */
package app.messages

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage

data class UserMessagesState(
    val isLoading: Boolean = false,
    val serverTime: ServerTime? = null,
    val messages: List<UserMessage> = emptyList(),
    val message: UserMessage? = null
)
