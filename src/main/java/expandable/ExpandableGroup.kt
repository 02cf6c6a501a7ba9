package expandable

/**
 * A row of an [ExpandableAdapter] that has child rows, shown while it is expanded.
 */
interface ExpandableGroup<C> {
    val children: List<C>
    var isExpanded: Boolean

    /** false for an entry that only stands for its children: they are rows of their own, in no group. */
    val isGroup: Boolean
        get() = true
}
