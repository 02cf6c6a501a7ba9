package analytics

/**
 * Where the unit-card configuration screen was opened from; the screen reports it with its
 * analytics.
 */
enum class Analytics {
    CAME_FROM_MONITORING_MENU,
    CAME_FROM_PROMO
}
