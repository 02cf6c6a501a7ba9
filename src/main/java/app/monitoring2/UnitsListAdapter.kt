/*
 * Shows units in a RecyclerView, optionally headed by a promo card row, and narrows them with a
 * case-insensitive name filter. allUnits keeps the full list last given, and displayedUnits keeps
 * what the RecyclerView is told about, with a promo placeholder first when hasHeader is set.
 * setUnits sends new data through the filter while a query is active, and otherwise through
 * applyUnits, which diffs the old and new shown lists. A swiped row is removed from allUnits, the
 * list is reapplied, and the fragment's presenter is asked to delete that unit. The @Inject fields
 * are filled in init from the activity's component, so they are ready before any row is bound.
 */
package app.monitoring2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.access.AccessFlag
import app.background.AnalyticsPostEventUseCase
import app.background.UnitInitialization
import app.databinding.PromoUnitCardBinding
import app.component.StreamingInjector
import app.ui.common.ItemClickListener
import app.list.ItemDismissListener
import app.menu.UnitPopupMenu
import app.unitcard.unitCardState
import model.Unit as UnitModel
import app.promo.PromoUnitCardListener
import app.promo.PromoUnitCardViewHolder
import theme.AppTheme
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import java.util.Locale
import javax.inject.Inject
import presentation.unitcard.UnitCard

class UnitsListAdapter(
        private val recyclerView: RecyclerView,
        private val onItemClickListener: ItemClickListener<in UnitModel>,
        private val promoUnitCardListener: PromoUnitCardListener,
        private val controller: UnitsFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, ItemDismissListener {

    @Inject
    lateinit var preferences: AnalyticsPostEventUseCase

    @Inject
    lateinit var unitInitialization: UnitInitialization

    @Inject
    lateinit var unitCardViewModel: UnitCardViewModel

    @Inject
    lateinit var unitListPresenter: UnitsPresenter

    /**
     * Built on first access, which is the inject call in init; the cast throws a
     * ClassCastException unless the RecyclerView's context is a MainActivity.
     */
    val component: StreamingInjector by lazy {
        (recyclerView.context as MainActivity).appComponent.streamingComponentBuilder().build()
    }
    private var allUnits = emptyList<UnitModel>()
    /**
     * Positions given to getItemId, onBindViewHolder and onItemDismiss index into this list, so
     * with a header every unit sits one place further on than in allUnits.
     */
    private var displayedUnits = emptyList<UnitModel>()

    /**
     * Changing this has no effect until the next setUnits or filter pass rebuilds displayedUnits,
     * which is why the promo callbacks call setUnits right after clearing it.
     */
    var hasHeader: Boolean = false
    private var dismissible: Boolean = false
    @Volatile
    var filterQuery: CharSequence? = null
        private set
    /**
     * Set only when the query differs from the previous one, so a refresh with the same query
     * keeps the scroll position while a new query jumps to the top.
     */
    @Volatile
    private var scrollPending: Boolean = false

    init {
        component.inject(this)
    }

    fun clearUnits() {
        allUnits = emptyList()
        displayedUnits = emptyList()
        notifyDataSetChanged()
    }

    /**
     * With a non-empty query the list goes through the filter asynchronously, and displayedUnits
     * changes later in publishResults; otherwise it is applied at once.
     */
    fun setUnits(units: List<UnitModel>) {
        allUnits = units
        if (!filterQuery.isNullOrEmpty()) {
            unitFilter.filter(filterQuery)
        } else {
            applyUnits(units)
        }
    }

    /**
     * The branches without a header read allUnits instead of units; setUnits has just made them
     * the same list.
     */
    private fun applyUnits(units: List<UnitModel>) {
        if (hasHeader) {
            // the promo card placeholder goes first
            val items = mutableListOf(UnitModel.createPromoItem())
            items.addAll(units)
            if (displayedUnits.isNotEmpty()) {
                val diffCallback = UnitsDiffCallback(recyclerView.context, displayedUnits, items)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                // displayedUnits is swapped before dispatching, so that getItemCount and binds
                // triggered by the dispatched updates already see the new list.
                displayedUnits = items
                diffResult.dispatchUpdatesTo(this)
            } else {
                displayedUnits = items
                notifyDataSetChanged()
            }
        } else if (displayedUnits.isNotEmpty()) {
            val diffCallback = UnitsDiffCallback(recyclerView.context, displayedUnits, allUnits)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            displayedUnits = allUnits
            diffResult.dispatchUpdatesTo(this)
        } else {
            displayedUnits = allUnits
            notifyDataSetChanged()
        }
    }

    override fun onItemDismiss(position: Int) {
        // The swiped row is read from the shown (possibly filtered) list and removed from allUnits.
        val unit = displayedUnits[position]
        val newItems = allUnits.toMutableList().apply {
            remove(unit)
        }

        // Going through setUnits reapplies the current query, so the row also disappears from a
        // filtered view before the delete request is sent.
        setUnits(newItems)

        controller.presenter.deleteUnit(unit.id)
    }

    fun setDismissible(dismissible: Boolean) {
        this.dismissible = dismissible
    }

    override fun isDismissible(): Boolean = dismissible

    override fun getItemCount(): Int {
        return displayedUnits.size
    }

    override fun getItemId(position: Int): Long {
        return displayedUnits[position].id
    }

    override fun getFilter(): Filter {
        return unitFilter
    }

    private val unitFilter = object : Filter() {
        // Matching is a substring test on the name, with both sides lowercased in the default
        // locale, so the query "tr" keeps "Truck 7" but drops "Van 2"; a null or empty query keeps
        // all units.
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val isSameQuery = filterQuery == sequence
            if (!isSameQuery) scrollPending = true
            filterQuery = sequence
            val results = FilterResults()
            if (sequence == null || sequence.isEmpty()) {
                results.values = allUnits
                results.count = allUnits.size
            } else {
                val filtered = allUnits.filter {
                    it.name.lowercase(Locale.getDefault()).contains(sequence.toString().lowercase(Locale.getDefault()))
                }
                results.values = filtered
                results.count = filtered.size
            }
            return results
        }

        // Runs on the main thread; unlike applyUnits it always refreshes the whole list rather
        // than diffing.
        override fun publishResults(
                charSequence: CharSequence, filterResults: FilterResults
        ) {
            val values = if (hasHeader) {
                listOf(UnitModel.createPromoItem()).toMutableList().apply {
                    addAll(filterResults.values as List<UnitModel>)
                }
            } else filterResults.values as List<UnitModel>

            displayedUnits = values
            notifyDataSetChanged()
            // The count is that of the matching units, without the promo row.
            controller.updateEmptyHint(filterResults.count)
            // The flag is cleared before scrolling so that the next publish with the same query
            // leaves the position alone.
            if (scrollPending) {
                scrollPending = false
                recyclerView.scrollToPosition(0)
            }
        }
    }

    // 42 is the view type of the promo card
    override fun getItemViewType(position: Int) = if (hasHeader && position == 0) 42 else super.getItemViewType(position)

    /**
     * Only unit rows are bound per position; the promo holder gets its content when it is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ComposeViewHolder -> holder.bind(displayedUnits[position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Each of the promo card's three buttons forwards to the outer listener, then clears
            // hasHeader and reapplies allUnits, so the promo row disappears after any choice.
            42 -> {
                val binding = PromoUnitCardBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                return PromoUnitCardViewHolder(
                    binding, object : PromoUnitCardListener {
                        override fun onPositiveClick() {
                            promoUnitCardListener.onPositiveClick()

                            hasHeader = false
                            setUnits(allUnits)
                        }

                        override fun onNegativeClick() {
                            promoUnitCardListener.onNegativeClick()

                            hasHeader = false
                            setUnits(allUnits)
                        }

                        override fun onCloseClick() {
                            promoUnitCardListener.onCloseClick()

                            hasHeader = false
                            setUnits(allUnits)
                        }
                    })
            }

            else -> {
                // Every view type other than the promo type gets a fresh ComposeView whose content
                // is set in bind.
                ComposeViewHolder(ComposeView(viewGroup.context))
            }
        }
    }

    inner class ComposeViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {

        fun bind(unit: UnitModel) {
            // The unit being bound is pushed into the shared view model and loaded; the other
            // units' state and lookups are kept.
            unitInitialization.invoke(unit.id)
            unitCardViewModel.updateUnit(unit.id, unit.position, unitCardState(unit, composeView.context))
            unitCardViewModel.loadUnit(unit.id, unit.position)
            composeView.setContent {
                AppTheme {
                    UnitCard(
                        viewModel = unitCardViewModel,
                        uiState = UnitCardUiState(unit),
                        secondAction = {
                            unitCardViewModel.trackEvent(AnalyticsEvent("unit_menu_open", "type", "button_list"))
                            showMenu(composeView, unit)
                        },
                    )
                }
            }
            // A plain click passes 0 as the action, while popup menu items pass their menu item
            // id.
            composeView.setOnClickListener { v ->
                onItemClickListener.onItemClick(unit, v, 0)
            }
            composeView.setOnLongClickListener {
                unitCardViewModel.trackEvent(AnalyticsEvent("unit_menu_open", "type", "longtap_list"))
                showMenu(composeView, unit)
                // Returning true consumes the long press, so no click is also delivered.
                true
            }
        }

        private fun showMenu(view: View, unit: UnitModel) {
            val requiredFlags =
                AccessFlag.VIEW.value or AccessFlag.EXEC_REPORTS.value

            val hasCommands = unit.hasCommands
            // True only when the unit has report templates and the presenter's isReportsAllowed
            // returns false.
            val hasReportTemplates = unit.hasReportTemplates && !unitListPresenter.isReportsAllowed()
            val hasPosition = unit.position != null
            val hasAccess = ((unit.userAccessLevel ?: 0L) and requiredFlags) == requiredFlags
            UnitPopupMenu.show(view,
                hasCommands,
                hasReportTemplates,
                hasPosition,
                hasAccess) { item ->
                onItemClickListener.onItemClick(unit, view, item.itemId)
                // Returning true marks the menu item as handled.
                true
            }
        }
    }
}
