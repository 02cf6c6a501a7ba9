/*
 * Presents the objects a report can run on. onItemSelected fetches all report items, narrows them
 * to the template's type and bindings in itemsFor, caches the result and shows it, and attachView
 * replays that cache to a newly attached view. A failed fetch shows an empty list and keeps the
 * previous cache. onReportSelected only posts an analytics event.
 */
package app.reports

import app.background.AnalyticsPostEventUseCase
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import functional.prepareItems
import reporting.GetItemsForReportsUseCase
import reporting.ReportItems
import javax.inject.Inject

/**
 * The object picker's presenter: lists the items of the template's type. When the template binds
 * items of its type, only those are listed.
 */
class ItemsPresenterImpl @Inject constructor(
    private val getItemsForReports: GetItemsForReportsUseCase,
    private val postAnalytics: AnalyticsPostEventUseCase
) : MvpBasePresenter<ItemsView>(), ItemsPresenter {

    /** The list last shown; a new view of the same picker gets it again. */
    private var items: List<ItemModel>? = null

    override fun attachView(view: ItemsView) {
        super.attachView(view)
        items?.let { view.showItems(it) }
    }

    override fun onItemSelected(template: TemplateModel?, model: ItemModel?) {
        ifViewAttached { view -> view.showLoading() }
        // Shows loading before the fetch. Results reach the view only if it is still attached, but
        // the cache is updated either way.
        getItemsForReports.execute { result ->
            result.fold(
                { ifViewAttached { view -> view.showItems(emptyList()) } },
                { items ->
                    val list = itemsFor(template, items)
                    this.items = list
                    ifViewAttached { view -> view.showItems(list) }
                }
            )
        }
    }

    /**
     * Posted when the search field gains focus: the kind of list and how many rows it had.
     */
    override fun onReportSelected(template: String, resourceId: Int) {
        postAnalytics(AnalyticsEvent("report_object_search", template, resourceId.toString()))
    }

    private fun itemsFor(template: TemplateModel?, items: ReportItems): List<ItemModel> {
        // A null template lists units with no binding filter.
        return when (template?.itemType ?: ItemType.UNITS) {
            ItemType.UNITS -> {
                val units = prepareItems(items.units.map { ItemModel(it.id, it.name, it.iconUrl, ItemType.UNITS) })
                // The allowed units are the directly bound ones plus every unit of each bound
                // group. For example, unitBindings [1] and a bound group holding [2, 3] give [1,
                // 2, 3]; with neither binding, all units are listed.
                val boundIds = template?.unitBindings.orEmpty() +
                        items.groups.filter { template?.unitsByGroupBindings?.contains(it.id) == true }
                            .flatMap { it.unitIds }
                if (boundIds.isEmpty()) units else units.filter { it.id in boundIds }
            }

            ItemType.GROUPS -> {
                val groups = prepareItems(items.groups.map {
                    ItemModel(it.id, it.name, it.iconUrl, ItemType.GROUPS, it.unitIds)
                })
                val bound = template?.groupsBindings
                // An empty or missing group binding lists every group.
                if (bound.isNullOrEmpty()) groups else groups.filter { it.id in bound }
            }

            ItemType.GEOFENCES -> {
                val geofences = prepareItems(items.geoFenceDomainEntities.map {
                    ItemModel(it.id, it.name, it.icon, ItemType.GEOFENCES).apply {
                        type = it.type
                        resourceId = it.resourceId
                    }
                })
                val bound = template?.geoFencesBinding
                // Geofence bindings are string keys made of the resource id and the geofence id,
                // e.g. resource 5 and geofence 12 match 5_12.
                if (bound.isNullOrEmpty()) geofences else geofences.filter { "${it.resourceId}_${it.id}" in bound }
            }

            ItemType.GEOFENCES_GROUPS -> {
                val groups = prepareItems(items.geoFencesGroup.map {
                    ItemModel(it.geoFencesGroupId, it.name, null, ItemType.GEOFENCES_GROUPS).apply {
                        resourceId = it.resourceId
                    }
                })
                val bound = template?.geoFencesGroupBinding
                // Geofence groups are matched by the same resourceId_id key, using the group id.
                if (bound.isNullOrEmpty()) groups else groups.filter { "${it.resourceId}_${it.id}" in bound }
            }
        }
    }
}
