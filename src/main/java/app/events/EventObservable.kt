/*
 * Posts events of an EventType; post and emit take the same argument.
 */
package app.events

interface EventObservable {

    fun post(event: EventType)

    fun emit(event: EventType)
}
