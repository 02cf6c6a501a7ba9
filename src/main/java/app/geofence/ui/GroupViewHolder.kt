/*
 * Renders one geofence group row in an expandable list and turns taps on it into calls on the
 * owning GroupsAdapter's listener. bind copies the group into item and geofenceIds, fills in the
 * name and count, and shows the arrow and hidden-state icon only when the group has geofences.
 * setExpanded then swaps the arrow image and the name color. Tapping the container opens a popup
 * menu whose options depend on the description, the geofences, visibility, the adapter's
 * checkedStates and its editable flag, while tapping the row moves the adapter's selectedPosition.
 * bind must run before either tap, because item is lateinit.
 */
package app.geofence.ui

import android.view.MenuItem
import android.view.View
import app.ui.binding.GroupItemBinding
import ch.twotrack.twotrackgpstracking.R
import app.geofence.ui.GeoFenceGroup as GeoFencesGroupModel
import expandable.BaseExpandableViewHolder
import menu.GroupMenuPopup
import model.GeoFence2 as GeoFence
import utils.ViewUtils

class GroupViewHolder(
    private val groupsAdapter: GroupsAdapter,
    private val itemBinding: GroupItemBinding
) : BaseExpandableViewHolder<GeoFencesGroupModel, GeoFence>(itemBinding.root) {
    lateinit var item: GeoFencesGroupModel
    /**
     * Replaced on each bind and decides whether the arrow and expanded state apply to the row.
     */
    private var geofenceIds: List<Long> = ArrayList()

    init {
        itemBinding.container.setOnClickListener { v -> showMenu(v) }
    }

    private fun showMenu(v: View) {
        val root = itemView
        val hasDesc = !item.description.isNullOrEmpty()
        val hasGeo = item.geofences.isNotEmpty()
        val visible = item.visible
        // A key missing from checkedStates counts as unchecked, since only an explicit true passes
        // this test.
        val checked = groupsAdapter.checkedStates[item.key] == true
        GroupMenuPopup.show(
            root,
            hasDesc,
            hasGeo,
            visible,
            checked,
            groupsAdapter.editable
        ) { menuItem ->
            onMenuItemClick(menuItem)
        }
    }

    /**
     * The parameter shadows the field, hence this.item for the group. Each menu id forwards the
     * group to one listener callback, nothing happens while listener is null, and true is returned
     * for every id so the click always counts as handled.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemEditGeofence -> {
                groupsAdapter.listener?.onGroupEditGeofence(this.item)
            }
            R.id.itemShowDescription -> {
                groupsAdapter.listener?.onGroupShowDescription(this.item)
            }
            R.id.itemMakeVisibility -> {
                groupsAdapter.listener?.onGroupMakeVisible(this.item)
            }
            R.id.itemCreateNotification -> {
                groupsAdapter.listener?.onGroupCreateNotification(this.item)
            }
            R.id.itemDelete -> {
                groupsAdapter.listener?.onGroupDelete(this.item)
            }
        }
        return true
    }

    /**
     * The animated flag is not used; only the arrow drawable and the name color change.
     */
    override fun setExpanded(expanded: Boolean, animated: Boolean) {
        val context = itemView.context
        if (expanded) {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
            itemBinding.nameTextView.setTextColor(ViewUtils.getColor(context, R.color.colorPrimary))
        } else {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_collapsed)
            itemBinding.nameTextView.setTextColor(ViewUtils.getColor(context, R.color.text_default))
        }
    }

    override fun bind(parent: GeoFencesGroupModel, position: Int) {
        item = parent
        geofenceIds = parent.geofenceIds
        itemBinding.nameTextView.text = parent.name
        // For example, three ids give the geofences label, then ": ", then 3 as formatted by
        // ViewUtils.formatCount.
        itemBinding.countTextView.text = itemView.context.getString(R.string.geofences) + ": " + ViewUtils.formatCount(parent.geofenceIds.size)
        ViewUtils.hide(itemBinding.unitIconImageView)
        // An empty group shows neither the arrow nor the invisible icon and is drawn collapsed
        // whatever isExpanded holds.
        if (geofenceIds.isNotEmpty()) {
            ViewUtils.show(itemBinding.arrowImageView)
            if (item.visible) {
                ViewUtils.hide(itemBinding.invisibleImageView)
            } else {
                ViewUtils.show(itemBinding.invisibleImageView)
            }
            setExpanded(isExpanded)
        } else {
            ViewUtils.hide(itemBinding.arrowImageView)
            ViewUtils.hide(itemBinding.invisibleImageView)
            setExpanded(false)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Move the selection highlight to this group
        if (groupsAdapter.selectedPosition != adapterPosition) {
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
            groupsAdapter.selectedPosition = adapterPosition
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
        }
        // The listener receives the adapter's selectedPosition, which equals adapterPosition once
        // the block above has run.
        groupsAdapter.listener?.onGroupClick(item, groupsAdapter.selectedPosition)
    }
}
