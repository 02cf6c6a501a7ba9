package app.reports

import app.background.AnalyticsPostEventUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mvp.PresenterViewHost
import app.domain.GenerateReportUseCase
import app.alert.ShareIntentHelper

/**
 * Shares files and posts analytics. It makes no calls on the view.
 */
class ReportPresenterImpl(
    private val generateReport: GenerateReportUseCase,
    private val intentNavigator: ShareIntentHelper,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : PresenterViewHost<ReportView>(), ReportPresenter {

    override fun openFile(filePath: String) {
        intentNavigator.shareFile(filePath)
    }

    /**
     * Nothing is displayed. The text becomes the analytics event name, and the completion callback
     * is empty.
     */
    override fun showMessage(message: String) {
        analyticsPostEvent.withParams(AnalyticsEvent(message))
            .execute { }
    }
}
