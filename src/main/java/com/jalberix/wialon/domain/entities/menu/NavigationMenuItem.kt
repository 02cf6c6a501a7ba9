package com.jalberix.wialon.domain.entities.menu

/**
 * An entry of the navigation menu: which page ([id]), its place in the menu, whether the user
 * shows it and whether the account offers it.
 */
data class NavigationMenuItem(
    val id: Int,
    val position: Int,
    val isVisible: Boolean = true,
    val isAvailable: Boolean = true
)
