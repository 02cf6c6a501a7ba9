// Stand-in for the maker's own VTM map class com.jalberix.vtm.AndroidMap (not served by any
// registry): a plain org.oscim.map.Map bound to its view; frames run on the main thread, with the
// frame time that VTM's renderer would set (its animations read it), one frame after another
// while an animation runs, as the renderer's loop does.
package com.jalberix.vtm

import android.os.Handler
import android.os.Looper
import android.view.View
import org.oscim.map.Map
import org.oscim.renderer.MapRenderer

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
            MapRenderer.frametime = System.currentTimeMillis()
            prepareFrame()
            view.invalidate()
            if (animator().isActive) handler.postDelayed({ updateMap(true) }, FRAME_MS)
        }
    }

    override fun render() {
        updateMap(true)
    }

    override fun beginFrame() {}

    override fun doneFrame(needsRedraw: Boolean) {}

    override fun post(action: Runnable): Boolean = handler.post(action)

    override fun postDelayed(action: Runnable, delay: Long): Boolean = handler.postDelayed(action, delay)

    private companion object {
        const val FRAME_MS = 16L
    }
}
