// Stand-in for the maker's own VTM map class com.jalberix.vtm.AndroidMap (not served by any
// registry): a plain org.oscim.map.Map bound to its view; frames run on the main thread.
package com.jalberix.vtm

import android.os.Handler
import android.os.Looper
import android.view.View
import org.oscim.map.Map

class AndroidMap(private val view: View) : Map() {

    private val handler = Handler(Looper.getMainLooper())
    private var framePending = false

    override fun getWidth(): Int = view.width

    override fun getHeight(): Int = view.height

    override fun getScreenWidth(): Int = view.resources.displayMetrics.widthPixels

    override fun getScreenHeight(): Int = view.resources.displayMetrics.heightPixels

    override fun updateMap() {
        updateMap(true)
    }

    override fun updateMap(redraw: Boolean) {
        if (framePending) return
        framePending = true
        handler.post {
            framePending = false
            prepareFrame()
            view.invalidate()
        }
    }

    override fun render() {
        updateMap(true)
    }

    override fun beginFrame() {}

    override fun doneFrame(needsRedraw: Boolean) {}

    override fun post(action: Runnable): Boolean = handler.post(action)

    override fun postDelayed(action: Runnable, delay: Long): Boolean = handler.postDelayed(action, delay)
}
