/*
 * Keeps a list of groups and an integer state in a Bundle under keys prefixed with the class name,
 * and on apply gives the groups back to the view only when state equals 2.
 */
package app.groups

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import model.GeoFenceGroup

class GroupsState : RestorableViewState<GroupsView> {
    companion object {
        private val KEY_GROUPS = GroupsState::class.java.name + "KeyGroups"
        private val KEY_STATE = GroupsState::class.java.name + "KeyState"
    }

    private var state: Int = 0
    private var groups = ArrayList<GeoFenceGroup>()

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<GroupsView>? {
        // A null bundle returns null, so there is nothing to restore; a missing list becomes an
        // empty one, and a missing state becomes 0.
        if (savedState == null) return null
        groups = savedState.getParcelableArrayList(KEY_GROUPS) ?: ArrayList()
        state = savedState.getInt(KEY_STATE, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_GROUPS, groups)
        out.putInt(KEY_STATE, state)
    }

    override fun apply(view: GroupsView?, retained: Boolean) {
        if (state == 2) view?.onGroupsLoaded(groups)
    }
}
