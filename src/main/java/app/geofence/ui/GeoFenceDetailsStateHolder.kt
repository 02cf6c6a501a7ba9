/*
 * Keeps the details screen's selected geofence, group and list position across recreation through
 * a Bundle, and on reattach scrolls the view back to the saved position. Setting position marks
 * the state as 2, and apply scrolls only in that state, so a holder whose position was never set
 * does nothing.
 */
package app.geofence.ui

import app.geofence.ui.GeoFenceGroup as GroupItem
import android.os.Bundle
import model.GeoFence2
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GeoFenceDetailsStateHolder : RestorableViewState<GeoFenceDetailsView> {

    var item: GeoFence2? = null
    var groupItem: GroupItem? = null
    var position = -1
        set(value) {
            field = value
            state = 2
        }
    private var state = 0

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<GeoFenceDetailsView>? {
        if (savedState == null) return null
        // Position is read before state because its setter forces state to 2; the saved state read
        // next overwrites that.
        position = savedState.getInt(KEY_POSITION)
        state = savedState.getInt(KEY_STATE)
        item = savedState.getParcelable(KEY_ITEM)
        groupItem = savedState.getParcelable(KEY_GROUP_ITEM)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
        out.putInt(KEY_POSITION, position)
        out.putParcelable(KEY_ITEM, item)
        out.putParcelable(KEY_GROUP_ITEM, groupItem)
    }

    override fun apply(view: GeoFenceDetailsView?, firstAttach: Boolean) {
        if (state == 2 && view != null) {
            view.scrollToPosition(position)
        }
    }

    companion object {

        /**
         * Each key is prefixed with the class name so these entries do not clash with other keys
         * in the same Bundle.
         */
        private val KEY_STATE = GeoFenceDetailsStateHolder::class.java.name + "KeyState"
        private val KEY_POSITION = GeoFenceDetailsStateHolder::class.java.name + "KeyPosition"
        private val KEY_ITEM = GeoFenceDetailsStateHolder::class.java.name + "KeyItem"
        private val KEY_GROUP_ITEM = GeoFenceDetailsStateHolder::class.java.name + "KeyGroupItem"
    }
}
