package app.analytics

/**
 * Turns a unit count into the range reported with search analytics, so counts are reported in a
 * few buckets instead of exact numbers. A query suffix (such as "_c", the sheet position the search
 * started from) is appended to the range.
 */
object UnitsCountFormatter {
    private val bounds = listOf(1, 5, 10, 50, 100, 500)

    fun formatDefault(count: Int): String {
        if (count <= 0) return "0"
        var lower = 1
        for (upper in bounds) {
            if (count <= upper) return if (lower == upper) "$upper" else "$lower-$upper"
            lower = upper + 1
        }
        return "${bounds.last()}+"
    }

    fun format(count: Int, query: String): String = formatDefault(count) + query
}
