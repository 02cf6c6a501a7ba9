package app.geofence.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.geofence.IndexListener
import ch.twotrack.twotrackgpstracking.R

/**
 * A row of colour swatches for a geofence. Tapping one tells the listener the picked colour
 * (while [currentColor] still holds the previous one), then selects it.
 */
class ColorSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The selected colour, null until one is selected. */
    var currentColor: Int? = null
        private set

    private var listener: IndexListener? = null
    private val colors = COLOR_RES.map { ContextCompat.getColor(context, it) }

    init {
        orientation = HORIZONTAL
        val size = (32 * resources.displayMetrics.density).toInt()
        val margin = (6 * resources.displayMetrics.density).toInt()
        colors.forEach { color ->
            val swatch = View(context)
            swatch.layoutParams = LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
            swatch.tag = color
            swatch.setOnClickListener {
                listener?.onIndexChanged(color)
                selectColor(color)
            }
            addView(swatch)
        }
        render()
    }

    fun setOnColorChangedListener(listener: IndexListener?) {
        this.listener = listener
    }

    /** Selects [color]; a colour that is not a swatch is still kept as the current one. */
    fun selectColor(color: Int) {
        currentColor = color
        render()
    }

    private fun render() {
        val stroke = (3 * resources.displayMetrics.density).toInt()
        for (i in 0 until childCount) {
            val swatch = getChildAt(i)
            val color = swatch.tag as Int
            swatch.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                if (color == currentColor) setStroke(stroke, ContextCompat.getColor(context, R.color.text_default))
            }
        }
    }

    companion object {
        private val COLOR_RES = listOf(
            R.color.color_selector_blue,
            R.color.color_selector_green,
            R.color.color_selector_yellow,
            R.color.color_selector_orange,
            R.color.color_selector_red,
            R.color.color_selector_purple
        )
    }
}
