package app.menu

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import ch.twotrack.twotrackgpstracking.R

object MenuHelper {

    /**
     * Shows the report interval presets (today, yesterday, previous week, previous month) under
     * the anchor; a tap on an entry goes to onItemClick.
     */
    fun showPopupMenu(anchor: View, onItemClick: (MenuItem) -> Boolean) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.menuInflater.inflate(R.menu.report_interval, popup.menu)
        popup.setOnMenuItemClickListener { item -> onItemClick(item) }
        popup.show()
    }
}
