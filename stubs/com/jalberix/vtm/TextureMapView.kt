// Stand-in for the maker's own VTM view com.jalberix.vtm.TextureMapView (not served by any
// registry): a plain view that owns an AndroidMap and keeps the map's viewport at its size.
// Nothing is drawn on screen.
package com.jalberix.vtm

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import org.oscim.android.AndroidAssets
import org.oscim.android.canvas.AndroidGraphics

class TextureMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val map: AndroidMap

    init {
        AndroidGraphics.init()
        AndroidAssets.init(context)
        map = AndroidMap(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            map.viewport().setViewSize(w, h)
            map.updateMap(true)
        }
    }

    fun onPause() {}

    fun onResume() {
        map.updateMap(true)
    }
}
