package com.jalberix.wialon.data.model

/**
 * A navigation menu entry as stored on the device (see the domain NavigationMenuItem).
 */
data class NavigationMenuItemData(
    val id: Int,
    val position: Int,
    val isVisible: Boolean = true,
    val isAvailable: Boolean = true
)
