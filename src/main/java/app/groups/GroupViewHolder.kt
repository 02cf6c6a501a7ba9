/*
 * Binds one expandable group row: name, unit count and icon from a GeoFenceGroup, plus the arrow
 * and title colour for the expanded or collapsed state. bind caches the group's id, unit ids and
 * edit and remove flags, because the holder is recycled and the more-button click reads them later
 * to build the popup menu. The chosen menu item is passed with those cached ids to the
 * GroupActionListener the adapter supplied.
 */
package app.groups

import adapter.BaseExpandableViewHolder
import android.view.MenuItem
import android.view.View
import ch.twotrack.twotrackgpstracking.R
import databinding.GroupItemBinding
import app.menu.UnitPopupMenu
import model.GeoFenceGroup
import model.Unit
import utils.ViewUtils

class GroupViewHolder(
    private val itemBinding: GroupItemBinding,
    private val groupsPresenter: GroupsPresenter,
    private val onMenuItemClickListener: GroupsAdapter.GroupActionListener
) : BaseExpandableViewHolder<GeoFenceGroup, Unit>(itemBinding.root) {
    /**
     * Replaced on each bind; it starts empty, so a holder that was never bound offers none of the
     * menu entries, since all three require units.
     */
    private var unitIds : List<Long> = mutableListOf()
    private var groupId: Long? = null
    private var isEditable = false
    private var isRemovable = false

    private fun onMoreButtonClicked(view: View) {
        showGroupMenu()
    }

    private fun showGroupMenu() {
        val menu = itemBinding.moreButton
        val showEdit = isEditable && unitIds.isNotEmpty()
        val showUnitsVisible = unitIds.isNotEmpty()
        // Remove is offered only for a removable group that has units, and only while the
        // presenter's hasUnits() is false. For example, a removable group with 3 units gets no
        // Remove entry while hasUnits() returns true.
        val showRemove = isRemovable && unitIds.isNotEmpty() && !groupsPresenter.hasUnits()
        UnitPopupMenu.showGroupMenu(menu, showEdit, showUnitsVisible, showRemove){
            onMenuItemSelected(it)
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        onMenuItemClickListener.onMenuAction(item, unitIds, groupId)
        // Returning true marks the click as handled.
        return true
    }

    override fun updateExpansion(expanded: Boolean, animate: Boolean) {
        val context = itemView.context
        if (expanded) {
            itemBinding.arrowIcon.setImageResource(R.drawable.arrow_expanded_color_primary)
            itemBinding.groupName.setTextColor(ViewUtils.getColor(context, R.color.colorPrimary))
        } else {
            itemBinding.arrowIcon.setImageResource(R.drawable.arrow_collapsed)
            itemBinding.groupName.setTextColor(ViewUtils.getColor(context, R.color.text_default))
        }
    }

    override fun bind(parent: GeoFenceGroup, position: Int) {
        unitIds = parent.units
        groupId = parent.id
        isEditable = parent.isEditable
        isRemovable = parent.isRemovable

        itemBinding.groupName.text = parent.name
        itemBinding.unitsCount.text = String.format(
            itemView.context.getString(R.string.units_in_group),
            ViewUtils.formatNumber(parent.units.size)
        )

        itemBinding.groupIcon.setIconUrl(parent.iconUrl)

        // A group without units is forced to the collapsed look, even if the base class still
        // records it as expanded.
        if (unitIds.isNotEmpty()) {
            applyExpansion(isExpanded)
        } else {
            applyExpansion(false)
        }
    }

    init {
        itemBinding.moreButton.setOnClickListener { v -> onMoreButtonClicked(v) }
    }
}
