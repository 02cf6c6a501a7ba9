package app.settings

/**
 * The settings root: dark mode (0 system, 1 light, 2 dark) and keep-screen-on
 * (0 while charging, 1 always, 2 never).
 */
data class SettingsState(
    val darkMode: Int = 0,
    val blockScreenMode: Int = 0,
    val showBadge: Boolean = false,
    /** The user's unread messages: the badge of the messages entry. */
    val unreadMessages: Int = 0
)

sealed class SettingsEvent {
    data class SetDarkMode(val mode: Int) : SettingsEvent()
    data class SetBlockScreenMode(val mode: Int) : SettingsEvent()
    data class Open(val route: String) : SettingsEvent()
    object Close : SettingsEvent()
    /** The list is shown (again): its badges are brought up to date. */
    object Refresh : SettingsEvent()
}
