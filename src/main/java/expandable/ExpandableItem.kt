package expandable

/**
 * One row of an [ExpandableAdapter]: a group ([item] is the group) or a child of [parent].
 */
class ExpandableItem(
    val parent: Any?,
    val item: Any?,
    val isGroup: Boolean
) {
    val isChild: Boolean
        get() = !isGroup
}
