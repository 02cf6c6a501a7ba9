/*
 * Loads a unit's info sections and shows them, along with any hardware text, on the attached view.
 * It also keeps them fresh: loadSections sets a session-restore callback and an
 * INFO_SECTIONS_UPDATE subscription, and both reload with forceUpload true. selectSection
 * subscribes to UNIT_UPDATE so each event loads that unit through getUnit and shows it as a
 * vehicle. onBackPressed and destroy remove the UNIT_UPDATE subscription. The remaining actions
 * only post analytics events or store a section's expanded flag.
 */
package unitinfo

import app.events.EventSubscriber
import app.events.EventType
import app.background.AnalyticsPostEventUseCase
import app.background.ClearSessionFlagTask
import app.background.LoadUnitDetailsTask
import app.background.PrepareUnitInfoUseCase
import app.background.UpdateInfoSectionTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mappers.DomainMappers.mapUnit
import app.attrs.ErrorReporter
import app.alert.SubscribingPresenter
import javax.inject.Inject

class UnitInfoPresenter @Inject constructor(private val subscriber: EventSubscriber,
                        private val getUnit: LoadUnitDetailsTask,
                        private val prepareUnitInfo: PrepareUnitInfoUseCase,
                        private val analyticsPostEvent: AnalyticsPostEventUseCase,
                        private val setInfoSections: UpdateInfoSectionTask,
                        private val setDoNotShowInfoTooltip: ClearSessionFlagTask) : SubscribingPresenter<SectionsView>(subscriber), SectionsPresenter {
    private var isFirstLoad = true

    override fun loadSections(unitId: Long, forceUpload: Boolean) {
        // After a session restore the same unit reloads with forceUpload true, so the earlier
        // forceUpload argument applies only to the first load.
        onSessionRestored = { loadSections(unitId, true) }

        // The handler reuses this call's unitId and forces an upload on every info-section update.
        subscribeEvent(EventType.INFO_SECTIONS_UPDATE) { loadSections(unitId, true) }
        prepareUnitInfo.with(unitId, forceUpload).execute { it.fold({ ErrorReporter.report("prepare unit Failure") }) { unitInfo ->
            ifViewAttached {
                it.showSections(mapUnit(unitInfo.unit, unitInfo.unitState), unitInfo.infoSections)
                // Hardware text is shown only when it is neither null nor empty, so the non-null
                // assertion holds here.
                if (!unitInfo.unitHardware.isNullOrEmpty()) it.showMessage(unitInfo.unitHardware!!)
            }
        } }
    }

    override fun openUrl(name: String) {
        analyticsPostEvent.post(AnalyticsEvent("unit_check_info", "section", name)).execute { }
   }

    override fun setSectionExpanded(type: String, show: Boolean) {
        setInfoSections.setSectionType(type, show).execute { }
    }

    override fun onRetry() {
        analyticsPostEvent.post(AnalyticsEvent("unit_info_visibility", "source", "from_unit")).execute { }
    }

    override fun destroy() {
        super.destroy()
        // The superclass teardown runs first, then onBackPressed drops the UNIT_UPDATE
        // subscription that selectSection registered.
        onBackPressed()
    }

    override fun selectSection(selectedUnitId: Long) {
        subscribeEvent(EventType.UNIT_UPDATE) { loadUnit(selectedUnitId) }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.post(event).execute {}
    }

    override fun showMessage(text: String) {
        analyticsPostEvent.post(AnalyticsEvent(text)).execute {}
    }

    override fun onBackPressed() { unsubscribeEvent(EventType.UNIT_UPDATE) }

    private fun loadUnit(unitId: Long) {
        // The result is a pair: first is the unit and second its state, and both go to mapUnit. A
        // failure is only reported, and the view is left unchanged.
        getUnit.setUnitId(unitId).execute { it.fold({ ErrorReporter.report("Get unit Failure") }) { unit ->
            ifViewAttached { it.showVehicle(mapUnit(unit.first, unit.second)) }
        } }
    }
}
