package app.messages

import app.background.ServerTimeUseCase
import app.events.EventSubscriber
import javax.inject.Inject

/**
 * What [UserMessagesViewModel] is made of, for the screens that show the messages.
 */
class UserMessagesDependencies @Inject constructor(
    private val loadUserMessages: GetUserMessagesUseCase,
    private val loadServerTime: ServerTimeUseCase,
    private val markUserMessageAsRead: SetMessageReadUseCase,
    private val eventSubscriber: EventSubscriber
) {
    internal fun createViewModel(): UserMessagesViewModel =
        UserMessagesViewModel(loadUserMessages, loadServerTime, markUserMessageAsRead, eventSubscriber)
}
