package common

import java.util.Locale

/**
 * Counts as analytics values: plain digits, whatever the device language.
 */
object NumberFormatter {
    fun format(count: Int): String = String.format(Locale.US, "%d", count)
}
