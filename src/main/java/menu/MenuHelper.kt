package menu

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import ch.twotrack.twotrackgpstracking.R

/**
 * The popup menu of a geofence row. Entries the geofence or the user's rights do not allow are
 * left out.
 */
object MenuHelper {

    fun show(
        anchor: View,
        showDescription: Boolean,
        isVisible: Boolean,
        canEdit: Boolean,
        canCreateNotification: Boolean,
        isCircle: Boolean,
        onClick: (MenuItem) -> Boolean
    ) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.inflate(R.menu.menu_geofence)
        with(popup.menu) {
            findItem(R.id.itemEditGeofence).isVisible = canEdit
            // Only circles can be copied: the editor draws the copy as a circle.
            findItem(R.id.itemCopyGeofence).isVisible = canEdit && isCircle
            findItem(R.id.itemCreateNotification).isVisible = canCreateNotification
            findItem(R.id.itemShowDescription).isVisible = showDescription
            findItem(R.id.itemMakeVisibility).setTitle(if (isVisible) R.string.make_invisible else R.string.make_visible)
            findItem(R.id.itemDelete).isVisible = canEdit
        }
        popup.setOnMenuItemClickListener { onClick(it) }
        popup.show()
    }
}
