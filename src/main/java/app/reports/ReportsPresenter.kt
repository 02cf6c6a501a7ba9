/*
 * Drives the report editor screen. It loads server time, then the report items (units, groups,
 * geofences and geofence groups), then the templates, and from those restores the saved template
 * and item or picks defaults on the view. The item and template lists are cached in fields so
 * later selection changes can be checked against a template's bindings without fetching again.
 * Report generation saves the chosen template, item and orientation as execution properties and
 * posts several analytics events. Report readiness is tracked through app events, either with a
 * check or with a one-shot REPORT_READY subscription.
 */
package app.reports

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.reports.Template
import app.failure.Failure
import app.events.EventType as AppEvent
import app.events.EventObservable
import app.events.EventSubscriber
import functional.prepareItems
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject
import mappers.mapToReportTemplates
import mappers.mapToTemplate
import app.alert.Navigator
import app.alert.SubscribingPresenter
import reporting.CheckReportUseCase
import reporting.GenerateReportUseCase
import reporting.GetItemsForReportsUseCase
import reporting.GetReportExecutionPropertiesUseCase
import reporting.GetReportUseCase
import reporting.GetTemplatesUseCase
import reporting.SaveReportExecutionPropertiesUseCase
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.background.ServerTimeUseCase

/**
 * The subscriber goes only to the base class. Every use case here hands its result to a callback,
 * so the cached fields below hold data only after those callbacks have run.
 */
class ReportsPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val serverTime: ServerTimeUseCase,
    private val generateReport: GenerateReportUseCase,
    private val getTemplates: GetTemplatesUseCase,
    private val getItemsForReports: GetItemsForReportsUseCase,
    private val getReport: GetReportUseCase,
    private val navigator: Navigator,
    private val checkReport: CheckReportUseCase,
    private val postAnalytics: AnalyticsPostEventUseCase,
    private val eventObservable: EventObservable,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val getReportExecutionProperties: GetReportExecutionPropertiesUseCase,
    private val saveReportExecutionProperties: SaveReportExecutionPropertiesUseCase
) : SubscribingPresenter<TemplateEditorView>(subscriber), TemplateEditorPresenter {

    /**
     * These are null until loadItemsWithProperties receives its items, and every lookup reaches
     * them through safe calls, so null behaves like "no items".
     */
    private var units: List<ItemModel>? = null
    private var groups: List<ItemModel>? = null
    private var geofences: List<ItemModel>? = null
    private var geofenceGroups: List<ItemModel>? = null
    /**
     * This is written both by the item-loading chain and by reloadTemplates. An empty list, as
     * opposed to null, means templates were fetched and none came back.
     */
    private var templates: List<TemplateModel>? = null
    /**
     * This is written only through onTemplateSelected, which saveItem also calls. reloadTemplates
     * compares it by name against a fresh template list.
     */
    private var currentTemplate: TemplateModel? = null
    /**
     * This holds the coroutine collecting execution properties. It is cancelled before each
     * relaunch so that one collector at most applies properties.
     */
    private var propertiesJob: Job? = null

    private fun restoreSelection(
        properties: ReportExecutionPropertiesDomain,
        template: TemplateModel
    ) {
        // The saved item is looked up in the template's bound items first and then in the whole
        // cached list. Because the fallback always runs, a saved item outside the template's
        // bindings is still restored. Geofences must match both id and resourceId.
        val itemId = properties.itemId
        val itemResourceId = properties.itemResourceId
        // For item types other than the four handled here the method returns without showing
        // anything, and it skips the default selection too.
        val item = when (template.itemType) {
            ItemType.UNITS -> getUnitsByTemplate(template).find { it.id == itemId }
                ?: units?.find { it.id == itemId }

            ItemType.GROUPS -> filterGroupsByTemplate(groups, template)
                ?.find { it.id == itemId }
                ?: groups?.find { it.id == itemId }

            ItemType.GEOFENCES -> filterGeofencesByTemplate(geofences, template)
                ?.find { it.id == itemId && it.resourceId == itemResourceId }
                ?: geofences?.find { it.id == itemId && it.resourceId == itemResourceId }

            ItemType.GEOFENCES_GROUPS -> filterGeofenceGroupsByTemplate(geofenceGroups, template)
                ?.find { it.id == itemId }
                ?: geofenceGroups?.find { it.id == itemId }

            else -> return
        }
        // If the saved item no longer exists in any cached list, the template's default item is
        // used instead.
        if (item == null) {
            selectDefaultItem(template)
        } else {
            ifViewAttached { view -> view.showItem(item) }
        }
    }

    private fun applyExecutionProperties(
        unitId: Long?,
        groupId: Long?,
        reloaded: Boolean,
        properties: ReportExecutionPropertiesDomain?
    ) {
        // On a reload nothing is applied, not even the orientation, so the current selection on
        // screen is kept.
        if (reloaded) return
        properties?.reportOrientation?.let(::setReportOrientation)

        // With no unit or group requested, the saved template is restored. A unitId wins over a
        // groupId when both are given.
        if (unitId == null && groupId == null) {
            val currentTemplates = templates
            if (currentTemplates.isNullOrEmpty()) {
                ifViewAttached { view -> view.showEmptyState() }
                return
            }
            // The saved template counts only if both id and resourceId match. Otherwise the first
            // template is shown with its default item.
            val reportTemplate = currentTemplates.find {
                properties != null &&
                        it.id == properties.reportTemplateId &&
                        it.resourceId == properties.reportTemplateResourceId
            }
            if (properties != null && reportTemplate != null) {
                applyTemplateModel(reportTemplate)
                restoreSelection(properties, reportTemplate)
            } else {
                currentTemplates.firstOrNull()?.let { item ->
                    applyTemplateModel(item)
                    selectDefaultItem(item)
                }
            }
        } else if (unitId != null) {
            val targetUnit = units?.find { unit -> unit.id == unitId }
            // These are templates whose unitBindings contain the unit. If none match, the first
            // UNITS template is used. The unit is shown whether or not a template was found.
            val matchingTemplates = templates?.filter {
                it.unitBindings?.any { binding -> binding == targetUnit?.id } == true
            }
            if (!matchingTemplates.isNullOrEmpty()) {
                ifViewAttached { view -> view.showTemplate(matchingTemplates.first()) }
            } else {
                val first = templates?.find { template ->
                    template.itemType == ItemType.UNITS
                }
                if (first != null) {
                    ifViewAttached { view -> view.showTemplate(first) }
                }
            }
            if (targetUnit != null) {
                ifViewAttached { view -> view.showItem(targetUnit) }
            }
        } else if (groupId != null) {
            val targetGroup = groups?.find { group -> group.id == groupId }
            val matchingTemplates = templates?.filter {
                it.groupsBindings?.any { binding -> binding == targetGroup?.id } == true
            }
            if (!matchingTemplates.isNullOrEmpty()) {
                ifViewAttached { view ->
                    matchingTemplates.firstOrNull()?.let { view.showTemplate(it) }
                }
            } else {
                // The group fallback accepts only GROUPS templates with no group bindings at all.
                // This differs from the unit branch, which takes any UNITS template.
                val first = templates?.find { template ->
                    template.itemType == ItemType.GROUPS && template.groupsBindings == null
                }
                if (first != null) {
                    ifViewAttached { view -> view.showTemplate(first) }
                }
            }
            if (targetGroup != null) {
                ifViewAttached { view -> view.showItem(targetGroup) }
            }
        }
    }

    private fun setReportOrientation(orientation: String) {
        // The orientation string from the saved properties is passed as the view's title.
        ifViewAttached { view -> view.showTitle(orientation) }
    }

    private fun applyTemplateModel(template: TemplateModel) {
        ifViewAttached { view -> view.showTemplate(template) }
    }

    // Units bound to the template directly plus the members of its bound groups.
    private fun getUnitsByTemplate(template: TemplateModel): List<ItemModel> {
        // Directly bound units come first in cached-list order, then the members of each bound
        // group. A unit bound both ways appears twice. An unknown group or member id is skipped.
        val result = ArrayList<ItemModel>()
        val allUnits = units
        val unitBindings = template.unitBindings
        if (unitBindings != null && allUnits != null) {
            val filtered = allUnits.filter { item -> unitBindings.any { it == item.id } }
            result.addAll(filtered)
        }
        template.unitsByGroupBindings?.forEach { binding ->
            groups?.find { it.id == binding }?.itemIds?.forEach { memberId ->
                units?.find { it.id == memberId }?.let { result.add(it) }
            }
        }
        return result
    }

    private fun filterGroupsByTemplate(
        groups: List<ItemModel>?,
        template: TemplateModel?
    ): List<ItemModel>? {
        // A null template or null groupsBindings gives an empty list, not null. Null is returned
        // only when groups itself is null.
        return groups?.filter { template?.groupsBindings?.contains(it.id) == true }
    }

    // Bindings are stored as "<resourceId>_<id>".
    private fun filterGeofencesByTemplate(
        geofences: List<ItemModel>?,
        template: TemplateModel?
    ): List<ItemModel>? {
        return geofences?.filter {
            template?.geoFencesBinding?.any { item ->
                val parts = item.split("_")
                // For example, the binding "12_34" gives resourceId 12 and id 34. toLong throws on
                // a part that is not numeric.
                val bindingResourceId = parts.getOrNull(0)?.toLong()
                val bindingId = parts.getOrNull(1)?.toLong()
                bindingResourceId == it.resourceId && bindingId == it.id
            } == true
        }
    }

    private fun filterGeofenceGroupsByTemplate(
        groups: List<ItemModel>?,
        template: TemplateModel?
    ): List<ItemModel>? {
        // This parses bindings the same way as the geofences, but reads them from
        // geoFencesGroupBinding.
        return groups?.filter {
            template?.geoFencesGroupBinding?.any { item ->
                val parts = item.split("_")
                val bindingResourceId = parts.getOrNull(0)?.toLong()
                val bindingId = parts.getOrNull(1)?.toLong()
                bindingResourceId == it.resourceId && bindingId == it.id
            } == true
        }
    }

    /**
     * A failure is treated as "still generating": it posts REPORT_SHOWN and shows loading, while
     * success opens the report file.
     */
    private fun loadReportResult() {
        getReport.execute { result ->
            result.fold(
                {
                    eventObservable.post(AppEvent.REPORT_SHOWN)
                    ifViewAttached { view -> view.showLoading() }
                },
                { report ->
                    ifViewAttached { view -> view.showReportFile(report.file) }
                }
            )
        }
    }

    /**
     * Only ReportError stops the loading indicator. Any other failure is treated like a report
     * still in progress.
     */
    private fun handleReportState(view: TemplateEditorView, failure: Failure) {
        when (failure) {
            is Failure.ReportError -> {
                view.hideLoading()
            }

            else -> {
                eventObservable.post(AppEvent.REPORT_SHOWN)
                view.showLoading()
            }
        }
    }

    /**
     * A failed template fetch is ignored. The templates are re-evaluated only while a view is
     * attached.
     */
    private fun loadTemplates() {
        getTemplates.execute { result ->
            result.fold({}, { data ->
                ifViewAttached { reloadTemplates(data) }
            })
        }
    }

    private fun reloadTemplates(data: List<Template>) {
        // If the list is empty, or the selected template's name is no longer present, the whole
        // server time → items → templates chain restarts. Otherwise only the cached list is
        // replaced and the selection stays.
        if (data.isEmpty()) {
            templates = ArrayList()
            getServerTime(null, null)
        } else {
            templates = mapToReportTemplates(data)
            if (templates?.any { it.name == currentTemplate?.name } != true) {
                getServerTime(null, null)
            }
        }
    }

    private fun loadItemsWithProperties(
        unitId: Long?,
        groupId: Long?,
        reloaded: Boolean
    ) {
        // The four lists are rebuilt from one response and, through prepareItems, replace the
        // caches. Templates are fetched only after the items arrive, so the filtering in
        // applyExecutionProperties sees both.
        getItemsForReports.execute { result ->
            result.fold(
                { ifViewAttached { } },
                { samples ->
                    units = prepareItems(samples.units.map {
                        ItemModel(it.id, it.name, it.iconUrl, ItemType.UNITS)
                    })
                    groups = prepareItems(samples.groups.map {
                        ItemModel(it.id, it.name, it.iconUrl, ItemType.GROUPS, it.unitIds)
                    })
                    geofences = prepareItems(samples.geoFenceDomainEntities.map {
                        ItemModel(it.id, it.name, it.icon, ItemType.GEOFENCES).apply {
                            type = it.type
                            resourceId = it.resourceId
                        }
                    })
                    geofenceGroups = prepareItems(samples.geoFencesGroup.map {
                        // Geofence groups take their id from geoFencesGroupId and have no icon.
                        // The resourceId is set so the "<resourceId>_<id>" bindings can match.
                        ItemModel(it.geoFencesGroupId, it.name, null, ItemType.GEOFENCES_GROUPS).apply {
                            resourceId = it.resourceId
                        }
                    })

                    getTemplates.execute { templatesResult ->
                        templatesResult.fold({}, { data ->
                            templates = mapToReportTemplates(data)
                            // Each call to this chain replaces the previous collector. The
                            // collector keeps running, so every new properties emission is applied
                            // again.
                            propertiesJob?.cancel()
                            propertiesJob = scope.launch {
                                getReportExecutionProperties.observe().collect { propertiesResult ->
                                    propertiesResult.fold({}, { properties ->
                                        applyExecutionProperties(unitId, groupId, reloaded, properties)
                                        // After the first, non-reloaded application the view is
                                        // asked to close the screen. Reloaded runs leave it open.
                                        if (!reloaded) {
                                            ifViewAttached { view -> view.closeScreen() }
                                        }
                                    })
                                }
                            }
                        })
                    }
                }
            )
        }
    }

    /**
     * The template is recorded before the item is checked, so reloadTemplates compares against it.
     * Analytics are posted only for reloaded changes.
     */
    override fun saveItem(currentTemplate: TemplateModel, item: ItemModel?, reloaded: Boolean) {
        if (reloaded) {
            postAnalytics(AnalyticsEvent("report_type"))
        }
        onTemplateSelected(currentTemplate)
        when (currentTemplate.itemType) {
            ItemType.UNITS -> {
                selectUnitItem(currentTemplate, item)
            }

            ItemType.GROUPS -> {
                selectGroupItem(currentTemplate, item)
            }

            ItemType.GEOFENCES -> {
                selectGeofenceItem(currentTemplate, item)
            }

            ItemType.GEOFENCES_GROUPS -> {
                selectGeofenceGroupItem(currentTemplate, item)
            }

            else -> {}
        }
    }

    // The current item stays selected when it matches the template, otherwise the first suitable one is shown.
    private fun selectUnitItem(template: TemplateModel, item: ItemModel?) {
        // For example, with a template bound to units 5 and 7 and a current item of 9, the item is
        // unsuitable and unit 5 is shown. With no bound units, any non-null item is accepted, and
        // if there is none the first cached unit is shown.
        val templateUnits = getUnitsByTemplate(template)
        val target = if (templateUnits.isNotEmpty()) {
            templateUnits.first()
        } else if (!units.isNullOrEmpty()) {
            units?.first()
        } else {
            null
        }
        val isItemSuitable = if (templateUnits.isNotEmpty()) {
            templateUnits.any { item != null && it.id == item.id }
        } else {
            item != null
        }
        if (!isItemSuitable) {
            // The type picker opens only when neither bound nor cached units exist.
            if (target == null) {
                ifViewAttached { view -> view.openItemTypeSelection(ItemType.UNITS) }
            } else {
                ifViewAttached { view -> view.showItem(target) }
            }
        }
    }

    private fun selectGroupItem(template: TemplateModel, item: ItemModel?) {
        // This follows the same rules as selectUnitItem, using only the template's groupsBindings
        // with the cached groups as fallback.
        val templateGroups = filterGroupsByTemplate(groups, template)
        val target = if (!templateGroups.isNullOrEmpty()) {
            templateGroups.first()
        } else if (!groups.isNullOrEmpty()) {
            groups?.first()
        } else {
            null
        }
        val isItemSuitable = if (!templateGroups.isNullOrEmpty()) {
            templateGroups.any { item != null && it.id == item.id }
        } else {
            item != null
        }
        if (!isItemSuitable) {
            if (target == null) {
                ifViewAttached { view -> view.openItemTypeSelection(ItemType.GROUPS) }
            } else {
                ifViewAttached { view -> view.showItem(target) }
            }
        }
    }

    private fun selectGeofenceItem(template: TemplateModel, item: ItemModel?) {
        // This uses the same rules. Suitability compares ids only, not resourceId.
        val templateGeofences = filterGeofencesByTemplate(geofences, template)
        val target = if (!templateGeofences.isNullOrEmpty()) {
            templateGeofences.first()
        } else if (!geofences.isNullOrEmpty()) {
            geofences?.first()
        } else {
            null
        }
        val isItemSuitable = if (!templateGeofences.isNullOrEmpty()) {
            templateGeofences.any { item != null && it.id == item.id }
        } else {
            item != null
        }
        if (!isItemSuitable) {
            if (target == null) {
                ifViewAttached { view -> view.openItemTypeSelection(ItemType.GEOFENCES) }
            } else {
                ifViewAttached { view -> view.showItem(target) }
            }
        }
    }

    private fun selectGeofenceGroupItem(template: TemplateModel, item: ItemModel?) {
        // This uses the same rules, applied to the cached geofence groups and
        // geoFencesGroupBinding.
        val templateGroups = filterGeofenceGroupsByTemplate(geofenceGroups, template)
        val target = if (!templateGroups.isNullOrEmpty()) {
            templateGroups.first()
        } else if (!geofenceGroups.isNullOrEmpty()) {
            geofenceGroups?.first()
        } else {
            null
        }
        val isItemSuitable = if (!templateGroups.isNullOrEmpty()) {
            templateGroups.any { item != null && it.id == item.id }
        } else {
            item != null
        }
        if (!isItemSuitable) {
            if (target == null) {
                ifViewAttached { view -> view.openItemTypeSelection(ItemType.GEOFENCES_GROUPS) }
            } else {
                ifViewAttached { view -> view.showItem(target) }
            }
        }
    }

    private fun selectDefaultItem(template: TemplateModel) {
        when (template.itemType) {
            ItemType.UNITS -> {
                // For units the full suitability check runs with no current item, so the first
                // bound unit or else the first cached unit is chosen.
                selectUnitItem(template, null)
            }

            ItemType.GROUPS -> {
                // Groups fall back to any cached group when none is bound.
                val target = filterGroupsByTemplate(groups, template)
                    ?.firstOrNull() ?: groups?.firstOrNull()
                if (target == null) {
                    ifViewAttached { view -> view.openItemTypeSelection(ItemType.GROUPS) }
                } else {
                    ifViewAttached { view -> view.showItem(target) }
                }
            }

            ItemType.GEOFENCES -> {
                // Geofences do not fall back to the whole cached list. With no bound geofence the
                // type picker opens even if geofences exist.
                val target = filterGeofencesByTemplate(geofences, template)
                    ?.firstOrNull()
                if (target == null) {
                    ifViewAttached { view -> view.openItemTypeSelection(ItemType.GEOFENCES) }
                } else {
                    ifViewAttached { view -> view.showItem(target) }
                }
            }

            ItemType.GEOFENCES_GROUPS -> {
                // As with geofences, the type picker opens when the template binds no matching
                // group.
                val target = filterGeofenceGroupsByTemplate(geofenceGroups, template)
                    ?.firstOrNull()
                if (target == null) {
                    ifViewAttached { view -> view.openItemTypeSelection(ItemType.GEOFENCES_GROUPS) }
                } else {
                    ifViewAttached { view -> view.showItem(target) }
                }
            }

            else -> {}
        }
    }

    override fun checkReportStatus() {
        // When the check fails or the report is not ready yet, the presenter waits for
        // REPORT_READY. The handler unsubscribes before loading, so it fires once.
        checkReport.execute { result ->
            result.fold(
                {
                    subscribeEvent(AppEvent.REPORT_READY, onEvent = { unsubscribeEvent(AppEvent.REPORT_READY); loadReportResult() })
                },
                { isReady ->
                    if (isReady) {
                        loadReportResult()
                    } else {
                        subscribeEvent(AppEvent.REPORT_READY, onEvent = { unsubscribeEvent(AppEvent.REPORT_READY); loadReportResult() })
                    }
                }
            )
        }
    }

    override fun attachView(view: TemplateEditorView) {
        // The base attach runs first. After that, every REPORT_TEMPLATES_UPDATE event refetches
        // templates while this subscription lasts.
        super.attachView(view)
        subscribeEvent(
            AppEvent.REPORT_TEMPLATES_UPDATE,
            onEvent = {
                loadTemplates()
            }
        )
    }

    override fun onTemplateSelected(template: TemplateModel?) {
        currentTemplate = template
    }

    override fun dismiss() {
        // A screen-tracking event with "path_reports" is sent, and its result is ignored.
        analyticsTrackScreen.withParams("path_reports").execute { }
    }

    override fun setSaving(state: Boolean) {
        // The state argument is not used. Each call only posts the orientation menu event.
        postAnalytics(AnalyticsEvent("report_orientation_menu"))
    }

    override fun openReportFile(filePath: String) {
        navigator.openFile(filePath)
        // REPORT_SHOWN is posted after the file is handed to the navigator.
        eventObservable.post(AppEvent.REPORT_SHOWN)
    }

    override fun setTitle(analyticCalendarPreset: String) {
        postAnalytics(
            AnalyticsEvent("report_interval_preset", "datePeriod", analyticCalendarPreset)
        )
    }

    override fun onLoadingStarted() {
        postAnalytics(AnalyticsEvent("report_interval_custom"))
    }

    override fun onSaveFinished() {
        postAnalytics(AnalyticsEvent("report_unit_change"))
    }

    override fun trackEvent(event: AnalyticsEvent) {
        postAnalytics(event)
    }

    /**
     * As in ReportPresenterImpl, the text is posted as the analytics event name.
     */
    override fun showMessage(text: String) {
        postAnalytics(AnalyticsEvent(text))
    }

    override fun getServerTime(unitId: Long?, groupId: Long?, reloaded: Boolean) {
        // This is the entry point of the loading chain. A failed server time request stops it, and
        // so does a missing view, since the item load is started inside ifViewAttached.
        serverTime.execute { result ->
            result.fold({}, { time ->
                ifViewAttached { view ->
                    view.showServerTime(time)
                    // showError is called on every non-reloaded run, after the server time is
                    // shown.
                    if (!reloaded) {
                        view.showError()
                    }
                    loadItemsWithProperties(unitId, groupId, reloaded)
                }
            })
        }
    }

    override fun saveTemplate(
        id: Long,
        resourceId: Long?,
        name: String,
        template: TemplateModel,
        from: Long,
        to: Long,
        serverTime: ServerTime,
        timePreset: String,
        pageOrientation: String
    ) {
        // Generation starts first, but its result arrives through the callback. The properties
        // save and the analytics below run without waiting for it.
        generateReport.withParams(id, resourceId, name, mapToTemplate(template), from, to, pageOrientation).execute { result ->
            result.fold(
                { failure ->
                    ifViewAttached { view -> handleReportState(view, failure) }
                },
                { report ->
                    ifViewAttached { view -> view.showReportFile(report.file) }
                }
            )
        }

        // The order is template id, template resourceId, item id, item resourceId and orientation.
        // This is the shape that restoreSelection and applyExecutionProperties read back.
        saveReportExecutionProperties(
            ReportExecutionPropertiesDomain(
                template.id,
                template.resourceId,
                id,
                resourceId,
                pageOrientation
            )
        )

        // The interval is counted in whole days, rounded up. For example, from = 0 and to =
        // 129600000 (1.5 days) gives 2.
        val value = Math.ceil((to - from) / 86400000.0).toInt()
        // A one-day interval that started less than a day before server time is reported as 0
        // days.
        val dayCount = if (value == 1 && serverTime.timeInMs - from < 86400000L) 0 else value
        val fromMs = serverTime.timeInMs - from
        // This is how many days before server time the interval starts, rounded up. For example,
        // 3.5 days back gives 4, and the offset event then posts 3.
        val daysBack = Math.ceil(fromMs / 86400000.0).toInt()

        postAnalytics(
            AnalyticsEvent(
                "report_execute",
                "days",
                dayCount.toString()
            )
        )

        // Item types other than the four listed post an empty report type.
        val reportType = when (template.itemType) {
            ItemType.UNITS -> "avl_unit"
            ItemType.GROUPS -> "avl_unit_group"
            ItemType.GEOFENCES -> "avl_geozone"
            ItemType.GEOFENCES_GROUPS -> "avl_geozones_group"
            else -> ""
        }

        postAnalytics(
            AnalyticsEvent(
                "report_execute",
                "report_type",
                reportType
            )
        )

        postAnalytics(
            AnalyticsEvent(
                "report_execute",
                "report_offset",
                (daysBack - 1).toString()
            )
        )

        // The value "landscap" is normalised to "landscape" for analytics only. The unchanged
        // string is what goes to generateReport and the saved properties.
        val orientationType = if (pageOrientation == "landscap") "landscape" else pageOrientation
        postAnalytics(
            AnalyticsEvent(
                "report_execute",
                "orientation_type",
                orientationType
            )
        )
    }
}
