package expandable

/**
 * One row of an [ExpandableAdapter]: a group ([item] is the group), a child of [parent], or an item
 * in no group (no [parent]).
 */
class ExpandableItem(
    val parent: Any?,
    val item: Any?,
    val isGroup: Boolean
) {
    val isChild: Boolean
        get() = !isGroup && parent != null
}
