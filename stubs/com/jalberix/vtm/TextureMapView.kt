// Stand-in for the maker's own VTM view com.jalberix.vtm.TextureMapView (not served by any
// registry): a plain view that owns an AndroidMap and keeps the map's viewport at its size, and
// hands touches to the map as VTM's own MapView does (gestures, then input events).
// Nothing is drawn on screen.
package com.jalberix.vtm

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.widget.FrameLayout
import org.oscim.android.AndroidAssets
import org.oscim.android.canvas.AndroidGraphics
import org.oscim.android.input.AndroidMotionEvent
import org.oscim.android.input.GestureHandler
import org.oscim.event.Event

class TextureMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val map: AndroidMap

    private val gestures: GestureDetector
    private val motionEvent = AndroidMotionEvent()
    private val inputEvent = Event()

    init {
        AndroidGraphics.init()
        AndroidAssets.init(context)
        map = AndroidMap(this)
        gestures = GestureDetector(context, GestureHandler(map))
        isClickable = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            map.viewport().setViewSize(w, h)
            map.updateMap(true)
        }
    }

    override fun onTouchEvent(event: android.view.MotionEvent): Boolean {
        if (!isClickable) return false
        if (gestures.onTouchEvent(event)) return true
        map.input.fire(inputEvent, motionEvent.wrap(event))
        return true
    }

    fun onPause() {}

    fun onResume() {
        map.updateMap(true)
    }
}
