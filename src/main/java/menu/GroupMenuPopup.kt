/*
 * Builds and shows a popup menu anchored to a geofence group row, hiding entries according to the
 * flags passed in and handing each click to the caller.
 */
package menu

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import ch.twotrack.twotrackgpstracking.R

/**
 * The popup menu of a geofence group row. Entries the group or the user's rights do not allow are
 * left out.
 */
object GroupMenuPopup {

    fun show(
        anchor: View,
        hasDescription: Boolean,
        hasGeoFences: Boolean,
        isVisible: Boolean,
        canEdit: Boolean,
        notificationsEnabled: Boolean,
        onClick: (MenuItem) -> Boolean
    ) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.inflate(R.menu.menu_geofence_group)
        with(popup.menu) {
            findItem(R.id.itemEditGeofence).isVisible = canEdit
            findItem(R.id.itemShowDescription).isVisible = hasDescription
            // The visibility toggle is offered only when the group holds geofences. Its title
            // names the opposite of the current state: isVisible true shows make_invisible.
            findItem(R.id.itemMakeVisibility).isVisible = hasGeoFences
            findItem(R.id.itemMakeVisibility).setTitle(if (isVisible) R.string.make_invisible else R.string.make_visible)
            findItem(R.id.itemCreateNotification).isVisible = notificationsEnabled
            findItem(R.id.itemDelete).isVisible = canEdit
        }
        // The value the caller returns tells PopupMenu whether the click was handled.
        popup.setOnMenuItemClickListener { onClick(it) }
        popup.show()
    }
}
