package app.root

/**
 * Badge kinds of the root screen.
 */
enum class RootEvent {
    CMS_MESSAGES,
    NOTIFICATIONS,
    EXPIRATION,
    REPORTS
}
