package app.map.vtm

import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * Turns the map's tap and long-press gestures into onTap and onLongPress calls. The gestures
 * are not consumed, so the layers below still get them.
 */
open class MapGestureLayer(map: Map) : Layer(map), GestureListener {

    override fun onGesture(gesture: Gesture, event: MotionEvent): Boolean {
        when (gesture) {
            Gesture.TAP -> onTap(event)
            Gesture.LONG_PRESS -> onLongPress(event)
        }
        return false
    }

    open fun onTap(e: MotionEvent) {}

    open fun onLongPress(e: MotionEvent) {}
}
