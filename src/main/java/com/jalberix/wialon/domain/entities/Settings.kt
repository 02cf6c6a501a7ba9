package com.jalberix.wialon.domain.entities

/**
 * The user's display settings: [blockScreenMode] (0 never keep the screen on, 1 keep it on while
 * charging, 2 always) and [darkMode] (0 follow the system, 1 light, 2 dark).
 */
data class Settings(
    val blockScreenMode: Int = 0,
    val darkMode: Int = 0
)
