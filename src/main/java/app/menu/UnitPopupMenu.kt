package app.menu

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import ch.twotrack.twotrackgpstracking.R

/**
 * The actions menu of a unit (and of a unit group), shown as a popup at its anchor. Each entry is
 * there only when the unit allows it; the picked entry goes to onItem by its id.
 */
object UnitPopupMenu {

    /**
     * Shows the unit's menu: track and edit always; send command with commands; share location,
     * maps app and copy coordinates with a known position; report with templates and access.
     */
    fun show(
        anchor: View,
        hasCommands: Boolean,
        hasReportTemplates: Boolean,
        hasPosition: Boolean,
        hasAccess: Boolean,
        onItem: (MenuItem) -> Boolean
    ) {
        val popup = PopupMenu(anchor.context, anchor)
        val menu = popup.menu
        menu.add(0, R.id.itemBuildTrack, 0, R.string.unit_menu_build_track)
        if (hasCommands) menu.add(0, R.id.itemSendCommand, 1, R.string.unit_menu_send_command)
        if (hasPosition) {
            menu.add(0, R.id.itemShareLocation, 2, R.string.unit_menu_share_location)
            menu.add(0, R.id.itemNavigationApps, 3, R.string.unit_menu_navigation_apps)
            menu.add(0, R.id.copyCoordinates, 4, R.string.unit_menu_copy_coordinates)
        }
        if (hasReportTemplates && hasAccess) menu.add(0, R.id.itemMakeReport, 5, R.string.unit_menu_make_report)
        menu.add(0, R.id.itemEditUnit, 6, R.string.unit_menu_edit_unit)
        popup.setOnMenuItemClickListener { onItem(it) }
        popup.show()
    }

    /**
     * Makes a tap on the view open the unit's menu with these flags.
     */
    fun bind(
        view: View,
        hasCommands: Boolean,
        hasReportTemplates: Boolean,
        hasPosition: Boolean,
        hasAccess: Boolean,
        onItem: (MenuItem) -> Boolean
    ) {
        view.setOnClickListener { show(it, hasCommands, hasReportTemplates, hasPosition, hasAccess, onItem) }
    }

    /**
     * Shows a unit group's menu: send command, share location and report, each when allowed.
     */
    fun showGroupMenu(
        anchor: View,
        showSendCommand: Boolean,
        showShareLocation: Boolean,
        showReport: Boolean,
        onItem: (MenuItem) -> Boolean
    ) {
        val popup = PopupMenu(anchor.context, anchor)
        val menu = popup.menu
        if (showSendCommand) menu.add(0, R.id.itemSendCommand, 0, R.string.unit_menu_send_command)
        if (showShareLocation) menu.add(0, R.id.itemShareLocation, 1, R.string.unit_menu_share_location)
        if (showReport) menu.add(0, R.id.itemMakeReport, 2, R.string.unit_menu_make_report)
        if (!menu.hasVisibleItems()) return
        popup.setOnMenuItemClickListener { onItem(it) }
        popup.show()
    }
}
