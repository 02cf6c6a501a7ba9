package app.geofence.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The circle drawn over the map while a circle geofence is edited: centred in the area left by the
 * view's padding, with a margin of [minPadding] to that area's nearest edge. The map point under
 * [centerPoint] is the geofence's centre, the one under [circlePoint] lies on its border.
 */
class CircleGeoFenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Space in px between the circle and the nearest edge of the padded area. */
    val minPadding: Int = (24 * resources.displayMetrics.density).toInt()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        setColor(Color.BLUE)
    }

    /** The circle's colour; its fill is drawn at a quarter of the colour's alpha. */
    fun setColor(color: Int) {
        strokePaint.color = color or 0xFF000000.toInt()
        fillPaint.color = (color and 0x00FFFFFF) or 0x40000000
        invalidate()
    }

    val centerPoint: Point
        get() = Point(
            paddingLeft + (width - paddingLeft - paddingRight) / 2,
            paddingTop + (height - paddingTop - paddingBottom) / 2
        )

    /** The point on the circle's border straight right of the centre. */
    val circlePoint: Point
        get() = centerPoint.let { Point(it.x + radius, it.y) }

    private val radius: Int
        get() = maxOf(0, min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2 - minPadding)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = centerPoint
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius.toFloat(), fillPaint)
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius.toFloat(), strokePaint)
    }
}
