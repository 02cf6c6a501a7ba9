/*
 * Feeds the groups list, a RecyclerView of expandable group rows with their unit rows, an optional
 * promo card at the top and a name filter. submit stores the full list in allItems. While filter
 * text is set, the list passes through GroupFilter, whose publishResults shows the matches;
 * otherwise the list is shown as it is. Either way, submitWithPromo prepends a placeholder while
 * the promo is visible, so the card takes position 0. groupsPresenter must be assigned before any
 * holder is created or any row is dismissed.
 */
package app.groups

import adapter.ExpandableItemsAdapter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import databinding.GroupItemBinding
import app.databinding.PromoUnitCardBinding
import java.util.Locale
import model.GeoFenceGroup
import model.Unit
import app.promo.PromoUnitCardListener
import app.promo.PromoUnitCardViewHolder
import app.list.ItemDismissListener

class GroupsAdapter(
    private val onClickListener: GroupActionListener,
    private val promoUnitCardListener: PromoUnitCardListener,
    private val groupsController: GroupsFragment,
) : ExpandableItemsAdapter(), Filterable, ItemDismissListener {
    /**
     * Passed into every group holder and used when a row is dismissed, so it has to be set before
     * the list is first populated.
     */
    lateinit var groupsPresenter: GroupsPresenter

    /**
     * Holds the last text the filter ran with; null or empty means the full list is shown.
     */
    var filterText: CharSequence? = null
        private set
    private val filter = GroupFilter()

    private var showPromo: Boolean = false
    /**
     * The last list shown after filtering, without the promo placeholder.
     */
    private var shownItems: List<GeoFenceGroup> = emptyList()
    private var allItems: List<GeoFenceGroup> = emptyList()

    // The promo card takes the first position while it is shown
    override fun getItemViewType(position: Int): Int {
        return when {
            // This view type must match the promo branch in onCreateViewHolder.
            showPromo && position == 0 -> 42
            else -> super.getItemViewType(position)
        }
    }

    override fun submit(items: List<GeoFenceGroup>, animate: Boolean) {
        allItems = items
        // Filter.filter runs asynchronously, so with text set the new items reach the screen only
        // when publishResults runs. For example, with text "gar", a new list of "Garage" and
        // "Office" shows only "Garage".
        if (!filterText.isNullOrEmpty()) {
            filter.filter(filterText)
        } else {
            shownItems = items
            submitWithPromo(items, animate)
        }
    }

    private fun submitWithPromo(rawItems: List<GeoFenceGroup>, animate: Boolean) {
        if (showPromo) {
            // A placeholder entry occupies the promo card's slot
            val withPromo = mutableListOf<GeoFenceGroup>()
            // The placeholder shifts every group down one position, so with the promo shown the
            // first group sits at position 1.
            withPromo.add(GeoFenceGroup.placeholder())
            withPromo.addAll(rawItems)
            super.submit(withPromo, animate)
        } else {
            super.submit(rawItems, animate)
        }
    }

    fun setPromoVisible(visible: Boolean) {
        // Only sets the flag; the list changes on the next submit, which is why each promo
        // callback resubmits allItems afterwards.
        showPromo = visible
    }

    override fun onItemDismiss(position: Int) {
        // The group is removed from the full list and resubmitted, so an active filter runs again
        // on the rest, before the presenter is asked to delete it.
        val groupId = getItemId(position)
        val updated = allItems.toMutableList()
        updated.firstOrNull { it.id == groupId }?.let { updated.remove(it) }
        submit(updated)
        groupsPresenter.deleteGroup(groupId)
    }

    override fun createComposeHolder(childViewGroup: ViewGroup, viewType: Int): GroupsComposeHolder =
        GroupsComposeHolder(
            composeView = ComposeView(childViewGroup.context),
            presenter = groupsPresenter,
            listener = onClickListener
        )

    override fun createItemHolder(parentViewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val binding =
            GroupItemBinding.inflate(LayoutInflater.from(parentViewGroup.context), parentViewGroup, false)
        return GroupViewHolder(binding, groupsPresenter, onClickListener)
    }

    override fun getItemId(position: Int): Long {
        val obj = items[position]
        // Group rows yield the group's id and all other rows the unit's id, so ids from groups and
        // units share one range.
        return if (obj.isGroupItem or obj.isExpandable) {
            (obj.expandable as GeoFenceGroup).id
        } else {
            (obj.unit as Unit).id
        }
    }

    override fun getFilter(): Filter = filter

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when {
            viewType == 2 -> {
                val binding = GroupItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                GroupViewHolder(binding, groupsPresenter, onClickListener)
            }
            viewType == 42 -> {
                val binding = PromoUnitCardBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                PromoUnitCardViewHolder(binding, object : PromoUnitCardListener {
                    override fun onPositiveClick() {
                        promoUnitCardListener.onPositiveClick()
                        setPromoVisible(false)
                        // Resubmitting allItems drops the placeholder and, when filter text is
                        // set, runs the filter again.
                        submit(allItems, animate = true)
                    }

                    override fun onNegativeClick() {
                        promoUnitCardListener.onNegativeClick()
                        setPromoVisible(false)
                        submit(allItems, animate = true)
                    }

                    override fun onCloseClick() {
                        promoUnitCardListener.onCloseClick()
                        setPromoVisible(false)
                        submit(allItems, animate = true)
                    }
                })
            }
            else -> super.onCreateViewHolder(viewGroup, viewType)
        }

    private inner class GroupFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            // Recording the text here makes later submit calls apply the same filter to new data.
            filterText = charSequence
            val results = FilterResults()
            if (charSequence == null || charSequence.isEmpty()) {
                results.values = allItems
                results.count = allItems.size
            } else {
                val filtered = ArrayList<GeoFenceGroup>()
                for (item in allItems) {
                    // The match is a case-insensitive substring test in the default locale, so
                    // "gar" matches "Garage".
                    if (item.name.lowercase(Locale.getDefault()).contains(charSequence.toString().lowercase(Locale.getDefault()))) {
                        filtered.add(item)
                    }
                }
                results.values = filtered
                results.count = filtered.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
            val values = filterResults.values
            // An empty result, or one that does not hold GeoFenceGroup items, becomes an empty
            // list.
            shownItems = if (values is List<*> && !values.isEmpty() && values[0] is GeoFenceGroup) {
                values as List<GeoFenceGroup>
            } else {
                emptyList()
            }
            submitWithPromo(shownItems, animate = true)
            // The count excludes the promo placeholder, so the empty hint reflects only matching
            // groups.
            groupsController.updateEmptyHint(shownItems.size)
        }
    }

    interface GroupActionListener {
        fun onUnitAction(unit: Unit, itemId: Int)
        /**
         * Receives the group's unit ids and id as cached by the holder at bind time.
         */
        fun onMenuAction(item: MenuItem, unitIds: List<Long>, groupId: Long?)
    }
}
