package com.jalberix.wialon.domain.entities

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * A sensor of a unit. [metrics] is its unit of measure; [calcFuel] tells whether fuel (or
 * battery) events are calculated from it; [position] orders the sensors in lists.
 * [intervalDescriptions] name ranges of its value (a description applies from its [IntervalDescription.from]
 * up to the next one); [digitalTexts] are the texts of a digital sensor's off and on states.
 */
data class Sensor(
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val metrics: String? = null,
    val parameter: String? = null,
    val calcFuel: Int? = 0,
    val appearInPopup: Boolean? = true,
    val position: Int? = null,
    val intervalDescriptions: List<IntervalDescription>? = null,
    val digitalTexts: Pair<String, String>? = null
) {
    data class IntervalDescription(
        val from: Double,
        val text: String
    )
}

private val DIGITAL_TYPES = setOf(
    "engine operation",
    "digital",
    "alarm trigger",
    "private mode",
    "real-time motion sensor",
    "driver binding",
    "trailer binding"
)

/** True for sensors whose value is on/off rather than a measure. */
fun Sensor.isDigital(): Boolean = type in DIGITAL_TYPES

/** The on/off text of a digital sensor's [value]: any non-zero number is on. */
fun Sensor.valueForDigital(value: String): String {
    val on = (value.toDoubleOrNull() ?: 0.0) != 0.0
    val texts = digitalTexts ?: Pair("Off", "On")
    return if (on) texts.second else texts.first
}

/** [value] with at most two decimals ("12.50" shows as "12.5"); a non-number stays as it is. */
fun Sensor.formatedValue(value: String): String {
    val number = value.toDoubleOrNull() ?: return value
    return DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.getDefault())).format(number)
}

/** [value] as the screens show it: on/off for a digital sensor, else the number with the sensor's unit. */
fun Sensor.shownValue(value: String): String =
    if (isDigital()) valueForDigital(value) else listOfNotNull(formatedValue(value), metrics?.ifEmpty { null }).joinToString(" ")

/** The description of the interval [value] falls in, or "" when none applies. */
fun Sensor.textForInterval(value: String): String {
    val number = value.toDoubleOrNull() ?: return ""
    return intervalDescriptions
        ?.sortedBy { it.from }
        ?.lastOrNull { number >= it.from }
        ?.text
        ?: ""
}
