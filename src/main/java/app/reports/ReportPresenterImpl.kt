/*
 * Backs the report screen by handing files to the share helper and turning messages and events
 * into analytics posts. Both analytics methods run the post with an empty callback, so the result
 * is ignored.
 */
package app.reports

import app.background.AnalyticsPostEventUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import reporting.GenerateReportUseCase
import javax.inject.Inject
import app.alert.ShareIntentHelper

class ReportPresenterImpl @Inject constructor(
    private val generateReport: GenerateReportUseCase,
    private val intentNavigator: ShareIntentHelper,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : MvpBasePresenter<ReportView>(), ReportPresenter {

    override fun openFile(filePath: String) {
        intentNavigator.shareFile(filePath)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.withParams(event)
            .execute { }
    }

    /**
     * The message string itself becomes the analytics event, such as "path_report_share" from the
     * PDF screen.
     */
    override fun showMessage(message: String) {
        analyticsPostEvent.withParams(AnalyticsEvent(message))
            .execute { }
    }
}
