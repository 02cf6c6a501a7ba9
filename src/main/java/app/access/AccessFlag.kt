package app.access

/**
 * Bits of a user's access level to a server item (the unit's userAccessLevel). An action needs all
 * of its bits set.
 */
enum class AccessFlag(val value: Long) {
    VIEW(0x1L),
    EXEC_REPORTS(0x100000L)
}
