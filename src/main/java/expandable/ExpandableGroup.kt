package expandable

/**
 * A row of an [ExpandableAdapter] that has child rows, shown while it is expanded.
 */
interface ExpandableGroup<C> {
    val children: List<C>
    var isExpanded: Boolean
}
