package app.events

import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's one event bus. Events may be posted from any thread; handlers run on the main thread.
 */
@Singleton
class EventBus @Inject constructor() : EventSubscriber, EventObservable {

    private class Subscription(val event: EventType, val onEvent: () -> Unit)

    private val subscriptions = ConcurrentHashMap<String, Subscription>()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun subscribe(event: EventType, onEvent: () -> Unit): String {
        val id = UUID.randomUUID().toString()
        subscriptions[id] = Subscription(event, onEvent)
        return id
    }

    override fun unsubscribe(id: String) {
        subscriptions.remove(id)
    }

    override fun post(event: EventType) {
        mainHandler.post {
            // A handler removed by an earlier one in this round is skipped.
            subscriptions.entries.filter { it.value.event == event }.forEach { (id, subscription) ->
                if (subscriptions.containsKey(id)) subscription.onEvent()
            }
        }
    }

    override fun emit(event: EventType) = post(event)
}
