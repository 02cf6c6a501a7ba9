/*
 * Fans each AlertEvent out to every registered ControllerEventListener in registration order; the
 * copy-on-write list lets listeners be added or removed during a dispatch without disturbing it.
 */
package app.alert

import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher {
    private val listeners: CopyOnWriteArrayList<ControllerEventListener> =
        CopyOnWriteArrayList()

    fun dispatch(event: AlertEvent) {
        for (listener in listeners) {
            listener.onEvent(event)
        }
    }

    fun addListener(listener: ControllerEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ControllerEventListener) {
        listeners.remove(listener)
    }
}
