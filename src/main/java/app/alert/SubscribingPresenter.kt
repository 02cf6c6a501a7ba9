package app.alert

import app.events.EventType as AppEvent
import app.events.EventSubscriber
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class SubscribingPresenter<V : MvpView>(
    private val subscriber: EventSubscriber,
) : MvpBasePresenter<V>() {

    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * One subscription id per event, so repeated subscribe calls for an event keep the first
     * handler and never register duplicates.
     */
    private val subscriptions: MutableMap<AppEvent, String> = mutableMapOf()

    var onSessionRestored: () -> Unit = {}

    override fun attachView(view: V) {
        super.attachView(view)

        // attachView can run repeatedly, and this guard keeps a single subscription. onSessionRestored is
        // read when the event fires, so reassigning it later still takes effect.
        if (subscriptions[AppEvent.SESSION_RESTORED] == null) {
            subscriptions[AppEvent.SESSION_RESTORED] = subscriber.subscribe(
                AppEvent.SESSION_RESTORED
            ) { onSessionRestored() }
        }
    }

    override fun destroy() {
        super.destroy()

        // Cancel the presenter's coroutine scope
        scope.cancel()
    }

    fun subscribeEvent(event: AppEvent, onEvent: () -> Unit) {
        if (subscriptions[event] == null) {
            subscriptions[event] = subscriber.subscribe(event) { onEvent() }
        }
    }

    fun runIfNotSubscribed(event: AppEvent, onEvent: () -> Unit) {
        if (subscriptions[event] == null) {
            onEvent()
        }
    }

    fun unsubscribeEvent(event: AppEvent) {
        if (subscriptions[event] != null) {
            val id = subscriptions[event]!!
            subscriber.unsubscribe(id)
            subscriptions.remove(event)
        }
    }

    fun unsubscribeAll() {
        subscriptions.forEach {
            subscriber.unsubscribe(it.value)
        }
        subscriptions.clear()
    }

    /**
     * Runs the action with the view, only while a view is attached.
     */
    fun runOnView(action: (V) -> Unit) {
        ifViewAttached { view -> action(view) }
    }

    /**
     * Runs the block once after [RUN_DELAY_MS] on the presenter's scope; destroy cancels it.
     */
    fun runDelayed(block: () -> Unit) {
        scope.launch {
            delay(RUN_DELAY_MS)
            block()
        }
    }

    /**
     * Called when event polling resumes; subclasses restart what they poll.
     */
    open fun onPollingResume() {
    }

    /**
     * Clearing every subscription, SESSION_RESTORED included, lets the next attachView subscribe again.
     */
    override fun detachView() {
        super.detachView()
        unsubscribeAll()
    }

    companion object {
        private const val RUN_DELAY_MS = 60_000L
    }
}
