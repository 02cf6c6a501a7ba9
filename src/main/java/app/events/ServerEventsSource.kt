package app.events

/**
 * The tracking server's event feed (part of the remote client): each call returns what changed on
 * the server since the previous call.
 */
interface ServerEventsSource {
    fun poll(): List<EventType>
}
