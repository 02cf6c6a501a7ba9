/*
 * Holds the user-messages screen state in a StateFlow and updates it from UI events. Start marks
 * loading, subscribes to the two message events if not already subscribed, and loads messages.
 * Each load, whether from Start or from an event, sorts the messages, publishes them and then
 * fetches server time. Stop drops both subscriptions, so a later Start subscribes again.
 */
package app.messages

import androidx.lifecycle.ViewModel
import app.background.ServerTimeUseCase as GetServerTimeUseCase
import app.events.EventSubscriber
import app.events.EventType
import app.messages.GetUserMessagesUseCase
import app.messages.SetMessageReadUseCase
import com.jalberix.wialon.domain.entities.UserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class UserMessagesViewModel(private var loadUserMessages: GetUserMessagesUseCase,
                                     private var loadServerTime: GetServerTimeUseCase,
                                     private var markUserMessageAsRead: SetMessageReadUseCase,
                                     private val eventSubscriber: EventSubscriber) : ViewModel() {

    /**
     * Subscription ids returned by eventSubscriber. Null means not subscribed, which keeps
     * repeated Start events from registering duplicate handlers.
     */
    private var cmsMessagesUpdatedSubscription: String? = null
    private var cmsMessagesRemovedSubscription: String? = null

    private val mutableState = MutableStateFlow(UserMessagesState())
    val state: StateFlow<UserMessagesState> = mutableState.asStateFlow()

    fun onUiEvent(uiEvent: UserMessagesEvent) = when (uiEvent) {
        UserMessagesEvent.Start -> {
            startObserving()
        }
        UserMessagesEvent.Stop -> {
            unsubscribeEvents()
        }
        is UserMessagesEvent.MarkAsRead -> {
            markMessageAsRead(uiEvent.message)
        }
    }

    private fun startObserving() {
        // isLoading is cleared only when the message load fails or when the server time request
        // returns. Reloads triggered by events do not set it again.
        mutableState.value = mutableState.value.copy(isLoading = true)
        subscribeCmsMessagesUpdated()
        subscribeCmsMessagesRemoved()
        loadUserMessages()
    }

    private fun unsubscribeEvents() {
        unsubscribeCmsMessagesUpdated()
        unsubscribeCmsMessagesRemoved()
    }

    private fun fetchServerTime() {
        loadServerTime.execute { resource ->
            resource.fold({
                mutableState.value = mutableState.value.copy(isLoading = false)
                it
            }, {
                mutableState.value = mutableState.value.copy(
                    isLoading = false,
                    serverTime = it
                )
                it
            })
        }
    }

    private fun loadUserMessages() {
        // On success, messages are sorted ascending by time before being stored, so times 30, 10,
        // 20 become 10, 20, 30. Loading stays on until fetchServerTime returns.
        loadUserMessages.set(false).execute { resources ->
            resources.fold({
                mutableState.value = mutableState.value.copy(isLoading = false)
                it
            }, { messages ->
                val sortedMessages = messages.sortedBy { it.time }.toList()
                mutableState.value =
                    mutableState.value.copy(messages = sortedMessages)
                fetchServerTime()
            })
        }
    }

    private fun markMessageAsRead(message: UserMessage) {
        // The message is stored in state before the request is made, and the request's result is
        // ignored. A message with no id is stored but no request is sent.
        mutableState.value = mutableState.value.copy(message = message)
        message.messageId?.let { markUserMessageAsRead.set(it.toInt()).execute { } }
    }

    private fun subscribeCmsMessagesUpdated() {
        if (cmsMessagesUpdatedSubscription == null) {
            cmsMessagesUpdatedSubscription =
                eventSubscriber.subscribe(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
                    loadUserMessages()
                }
        }
    }

    private fun subscribeCmsMessagesRemoved() {
        if (cmsMessagesRemovedSubscription == null) {
            cmsMessagesRemovedSubscription =
                eventSubscriber.subscribe(EventType.CMS_MESSAGES_REMOVED) {
                    loadUserMessages()
                }
        }
    }

    private fun unsubscribeCmsMessagesUpdated() {
        // The id is cleared after unsubscribing so the next Start subscribes again. Nothing
        // happens when it is already null.
        cmsMessagesUpdatedSubscription?.let {
            eventSubscriber.unsubscribe(it)
            cmsMessagesUpdatedSubscription = null
        }
    }

    private fun unsubscribeCmsMessagesRemoved() {
        cmsMessagesRemovedSubscription?.let {
            eventSubscriber.unsubscribe(it)
            cmsMessagesRemovedSubscription = null
        }
    }
}
