package app.utils

import java.text.Collator
import java.util.Locale

/**
 * Orders names as a person reads them: by the rules of the user's language, ignoring case, with
 * numbers inside names compared by value ("Truck 2" before "Truck 10").
 */
class NameComparator : Comparator<String> {
    private val collator = Collator.getInstance(Locale.getDefault()).apply { strength = Collator.SECONDARY }

    override fun compare(first: String, second: String): Int {
        val a = split(first)
        val b = split(second)
        for (i in 0 until minOf(a.size, b.size)) {
            val x = a[i]
            val y = b[i]
            val result = if (x[0].isDigit() && y[0].isDigit()) {
                x.toBigInteger().compareTo(y.toBigInteger())
            } else {
                collator.compare(x, y)
            }
            if (result != 0) return result
        }
        return a.size.compareTo(b.size)
    }

    private fun split(name: String): List<String> = Regex("\\d+|\\D+").findAll(name).map { it.value }.toList()
}
