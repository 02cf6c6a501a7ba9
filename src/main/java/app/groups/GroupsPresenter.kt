package app.groups

import model.Unit
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GroupsPresenter : MvpPresenter<GroupsView> {
    /**
     * The adapter calls this after it has already removed the group locally.
     */
    fun deleteGroup(groupId: Long)
    fun clearSelection()
    fun onUnitClick(unit: Unit)
    /**
     * The unit with this id as last loaded, for the unit rows of an open group.
     */
    fun getUnit(unitId: Long): Unit?
    fun setGroupName(name: String)
    fun onGroupRenamed(name: String?)
    fun deleteUnits(ids: LongArray)
    fun setSpeedRange(min: Double?, max: Double?)
    fun onAddClick()
    fun onUnitEdit(unit: Unit)
    fun onUnitRemove(unit: Unit)
    /**
     * When this returns true, the group menu hides its remove option.
     */
    fun hasUnits(): Boolean
    fun onDetach()
    fun onStart()
    /**
     * force is true when omitted.
     */
    fun loadGroupsItems(force: Boolean = true)
    fun setTimeRange(startTime: Long?, rangeQueue: Long?)
}
