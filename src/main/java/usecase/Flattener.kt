package usecase

/**
 * Joins nested lists into one list, keeping their order.
 */
object Flattener {

    fun <T> flatten(lists: List<List<T>>): List<T> = lists.flatten()
}
