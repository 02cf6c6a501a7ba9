package app.support

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import java.util.Locale

/**
 * Formats a geofence's area and perimeter, given in the resource's measure system: square metres
 * and metres for 0 and 3 (metric), square feet and feet for the others.
 */
object MeasureFormatter {

    private fun isMetric(measure: Int?) = measure == null || measure == 0 || measure == 3

    fun formatArea(area: Double?, measure: Int?, context: Context): String {
        val value = area ?: 0.0
        return if (isMetric(measure)) {
            if (value >= 1_000_000) "${format(value / 1_000_000)} km²" else "${format(value)} m²"
        } else {
            if (value >= 27_878_400) "${format(value / 27_878_400)} mi²" else "${format(value)} ft²"
        }
    }

    fun formatPerimeter(perimeter: Double?, measure: Int?, context: Context): String {
        val value = perimeter ?: 0.0
        return if (isMetric(measure)) {
            if (value >= 1000) "${format(value / 1000)} km" else "${format(value)} m"
        } else {
            if (value >= 5280) "${format(value / 5280)} mi" else "${format(value)} ft"
        }
    }

    /** The number in [valueStyle], the unit after the last space in [unitStyle]. */
    fun applyStyles(context: Context, text: String, valueStyle: Int, unitStyle: Int): CharSequence {
        val split = text.lastIndexOf(' ').takeIf { it > 0 } ?: text.length
        return SpannableString(text).apply {
            setSpan(TextAppearanceSpan(context, valueStyle), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (split < text.length) setSpan(TextAppearanceSpan(context, unitStyle), split, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun format(value: Double): String =
        if (value >= 100) String.format(Locale.getDefault(), "%.0f", value) else String.format(Locale.getDefault(), "%.2f", value)
}
