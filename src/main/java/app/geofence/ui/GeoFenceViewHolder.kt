/*
 * Binds one geofence row in the groups list and turns taps into calls on the adapter's listener.
 * Construction injects the analytics use case through a component built from the hosting
 * MainActivity, then wires the row click, menu-button and long-press handlers. bind stores the
 * row's item, which every handler and the popup menu read, and paints the row according to the
 * adapter's shared selectedPosition.
 */
package app.geofence.ui

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import app.background.AnalyticsPostEventUseCase
import app.component.StreamingInjector
import app.ui.binding.GeoFenceItemBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import extensions.color
import extensions.dimen
import extensions.hide
import extensions.show
import model.GeoFence2
import javax.inject.Inject
import menu.MenuHelper
import recycler.BaseViewHolder

class GeoFenceViewHolder(
        private val groupsAdapter: GroupsAdapter,
        private val itemBinding: GeoFenceItemBinding
) : BaseViewHolder<GeoFence2>(itemBinding.root) {

    /**
     * Set only in bind; a click before the first bind would read an uninitialized lateinit.
     */
    lateinit var item: GeoFence2

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEventUseCase

    /**
     * Built on first access from the activity found through the row's context. The init block reads it
     * at once, so this happens at construction.
     */
    val menuRegistry: StreamingInjector by lazy {
        return@lazy (containerView.context as MainActivity).appComponent
                .streamingComponentBuilder()
                .build()
    }

    init {
        // Injection runs before the listeners are attached, so analyticsPostEvent is ready for the
        // first menu open.
        menuRegistry.inject(this)
        itemBinding.rowView.setOnClickListener { v: View? -> onRowClick(v) }
        itemBinding.menuButton.setOnClickListener { v: View? -> onMenuButtonClick(v) }
        itemBinding.root.setOnLongClickListener { v: View? -> onRowLongClick(v) }
    }

    private fun onRowClick(view: View?) {
        // Example: row 2 selected, row 4 tapped: row 2 is redrawn plain, selectedPosition becomes
        // 4, row 4 is redrawn highlighted, and the listener gets (item, 4). Tapping the selected
        // row again only notifies the listener.
        if (groupsAdapter.selectedPosition != adapterPosition) {
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
            groupsAdapter.selectedPosition = adapterPosition
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
        }
        groupsAdapter.listener?.onUnitPositionChanged(item, groupsAdapter.selectedPosition)
    }

    private fun onMenuButtonClick(view: View?) {
        analyticsPostEvent.post(AnalyticsEvent("geofence_menu_open", "type", "button")).execute { }
        showMenu()
    }

    private fun onRowLongClick(view: View?): Boolean {
        analyticsPostEvent.post(AnalyticsEvent("geofence_menu_open", "type", "longtap")).execute { }
        showMenu()
        // Returning true consumes the long press, so Android does not also deliver a normal click.
        return true
    }

    private fun showMenu() {
        val showDescription = !item.description.isNullOrEmpty()
        val showVisibility = item.isVisible
        // Notifications count as enabled only when the adapter holds a true entry for the
        // geofence's resource; a missing entry means false.
        val notificationsEnabled = groupsAdapter.checkedStates[item.resourceId] ?: false
        MenuHelper.show(containerView, showDescription, showVisibility, notificationsEnabled, groupsAdapter.isEditable, item.type == GeoFence2.TYPE_CIRCLE
        ) { menuItem -> onMenuItemClick(menuItem) }
    }

    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.itemEditGeofence -> groupsAdapter.listener?.onUnitItemClick(item)
            R.id.itemCreateNotification -> groupsAdapter.listener?.onUnitEdit(item)
            R.id.itemCopyGeofence -> groupsAdapter.listener?.onUnitSettings(item)
            R.id.itemShowDescription -> groupsAdapter.listener?.onUnitHide(item)
            R.id.itemMakeVisibility -> groupsAdapter.listener?.onUnitShow(item)
            R.id.itemDelete -> groupsAdapter.listener?.onUnitRemove(item)
        }
        // Every menu item, including ids not matched above, is reported as handled.
        return true
    }

    override fun bind(item: GeoFence2, position: Int) {
        this.item = item
        itemBinding.nameText.setText(item.name)
        if (item.icon != null) {
            itemBinding.iconView.loadIcon(item.icon, item.iconRes, containerView.context.dimen(R.dimen.default_list_item_image_size))
        } else {
            itemBinding.iconView.setImageDrawable(itemBinding.root.context.getDrawable(item.iconRes))
        }
        val imageView: ImageView = itemBinding.invisibleImageView
        // Rows are recycled, so the marker is hidden first and shown again only for invisible
        // geofences.
        imageView.hide()
        if (!item.isVisible) {
            imageView.show()
        }
        // The rebinds triggered by notifyItemChanged in onRowClick land here and swap the
        // highlight.
        if (position == groupsAdapter.selectedPosition) {
            itemBinding.rowView.setBackgroundColor(containerView.context.color(R.color.background_row_active))
        } else {
            itemBinding.rowView.setBackgroundColor(containerView.context.color(R.color.background_row))
        }
    }
}
