package app.geofence.ui

import android.os.Bundle
import geomodel.GeoFence2
import io.Restorable

/**
 * Keeps the chosen item, group and list position in a Bundle so they survive view recreation.
 */
class GeoFenceDetailsStateHolder : Restorable<GeoFenceDetailsView> {

    var item: GeoFence2? = null
    var groupItem: GroupItem? = null
    /**
     * Stays -1 until it is set or restored.
     */
    var position = -1
    private var state = 0

    /**
     * Returns null when there is no saved state. Otherwise it fills the fields and returns itself.
     */
    override fun restore(savedState: Bundle?): Restorable<GeoFenceDetailsView>? {
        if (savedState == null) return null
        position = savedState.getInt(KEY_POSITION)
        item = savedState.getParcelable(KEY_ITEM)
        groupItem = savedState.getParcelable(KEY_GROUP_ITEM)
        return this
    }

    override fun save(out: Bundle) {
        out.putInt(KEY_STATE, state)
        out.putInt(KEY_POSITION, position)
        out.putParcelable(KEY_ITEM, item)
        out.putParcelable(KEY_GROUP_ITEM, groupItem)
    }

    /**
     * Scrolls only when state is 2 and a view is present.
     */
    override fun onViewAttached(view: GeoFenceDetailsView?, firstAttach: Boolean) {
        if (state == 2 && view != null) {
            view.scrollToPosition(position)
        }
    }

    companion object {

        /**
         * The class-name prefix keeps these keys apart from other entries in the same Bundle.
         */
        private val KEY_STATE = GeoFenceDetailsStateHolder::class.java.name + "KeyState"
        private val KEY_POSITION = GeoFenceDetailsStateHolder::class.java.name + "KeyPosition"
        private val KEY_ITEM = GeoFenceDetailsStateHolder::class.java.name + "KeyItem"
        private val KEY_GROUP_ITEM = GeoFenceDetailsStateHolder::class.java.name + "KeyGroupItem"
    }
}
