package app.alert

import app.event.AppEvent
import app.event.EventSubscriber
import go.b_2
import go.d_2
import tu.f1_2
import tu.q0_2
import tu.w2_2

open class SubscribingPresenter<V : d_2>(
    private val subscriber: EventSubscriber,
) : b_2<V>() {

    protected val scope = q0_2.a(f1_2.c().G(w2_2.b()))

    /**
     * One subscription id per event, so repeated subscribe calls for an event keep the first
     * handler and never register duplicates.
     */
    private val subscriptions: MutableMap<AppEvent, String> = mutableMapOf()

    var onSessionRestored: () -> Unit = {}

    override fun T2(view: V) {
        super.T2(view)

        // T2 can run repeatedly, and this guard keeps a single subscription. onSessionRestored is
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
        q0_2.d(scope)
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
     * Clearing every subscription, SESSION_RESTORED included, lets the next T2 subscribe again.
     */
    override fun v2() {
        super.v2()
        unsubscribeAll()
    }

}
