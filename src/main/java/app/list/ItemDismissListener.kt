package app.list

/**
 * A list whose rows can be swiped away.
 */
interface ItemDismissListener {
    /**
     * The row at the adapter position was swiped away.
     */
    fun onItemDismiss(position: Int)

    /**
     * While false, no row can be swiped.
     */
    fun isDismissible(): Boolean = true
}
