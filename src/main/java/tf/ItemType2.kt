package tf

/**
 * Item types of the tracking server, as its change feed names them.
 */
enum class ItemType2(val type: String) {
    AVL_UNIT("avl_unit"),
    AVL_UNIT_GROUP("avl_unit_group")
}
