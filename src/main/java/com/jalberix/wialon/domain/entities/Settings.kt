package com.jalberix.wialon.domain.entities

/**
 * The user's display settings: [blockScreenMode] (0 keep the screen on while charging, 1 always,
 * 2 never) and [darkMode] (0 follow the system, 1 light, 2 dark).
 */
data class Settings(
    val blockScreenMode: Int = 0,
    val darkMode: Int = 0
)
