/*
 * Contract for loading a unit's user messages and sending a typed message.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.UserMessage

interface MessagesView {
    fun getMessages(refresh: Boolean, unitId: Long, desc: String): List<UserMessage>
    fun sendMessage(type: Int, unitId: Long, desc: String)
}
