/*
 * Turns the navigation menu into root-screen entries sorted by position, with isVisible becoming
 * isEnabled.
 */
package app.menu

import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

object MenuItemsHelper {

    /**
     * The menu entries in menu order.
     */
    fun flatten(items: List<NavigationMenuItem>): List<MenuItem> =
        items.sortedBy { it.position }.map { MenuItem(it.id, it.position, it.isAvailable, it.isVisible) }
}
