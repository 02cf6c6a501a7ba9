package search

/**
 * The value of a "search" analytics event: how many items were searched and in which state the
 * list was (the postfix).
 */
object SearchQuery {

    fun build(count: Int, postfix: String): String = "$count$postfix"
}
