package app.events

interface EventSubscriber {

    /** Calls [onEvent] on the main thread each time [event] is posted; returns the id for [unsubscribe]. */
    fun subscribe(event: EventType, onEvent: () -> Unit): String

    fun unsubscribe(id: String)
}
