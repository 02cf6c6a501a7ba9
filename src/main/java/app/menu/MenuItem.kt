package app.menu

/**
 * A navigation menu entry as the root screen uses it: offered by the account ([isAvailable]) and
 * shown by the user ([isEnabled]).
 */
data class MenuItem(
    val id: Int,
    val position: Int,
    val isAvailable: Boolean,
    val isEnabled: Boolean
)
