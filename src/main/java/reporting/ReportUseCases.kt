package reporting

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.ReportsRepository
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.reports.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

class GetTemplatesUseCase @Inject constructor(
    private val repository: ReportsRepository
) : UseCase<List<Template>>() {
    override suspend fun execute(): Either<Failure, List<Template>> =
        repository.getTemplates()?.let { right(it) } ?: left(Failure.ServerError)
}

class GetItemsForReportsUseCase @Inject constructor(
    private val repository: ReportsRepository
) : UseCase<ReportItems>() {
    override suspend fun execute(): Either<Failure, ReportItems> = right(repository.getReportItems())
}

/**
 * Builds a report of the template for one item over [from, to] (ms) with the page orientation
 * ("landscap" or "portrait"); set the parameters with [withParams] before running it.
 */
class GenerateReportUseCase @Inject constructor(
    private val repository: ReportsRepository,
    private val events: EventObservable
) : UseCase<GeneratedReport>() {
    private var itemId: Long = 0
    private var itemResourceId: Long? = null
    private var itemName: String = ""
    private var template: Template? = null
    private var from: Long = 0
    private var to: Long = 0
    private var orientation: String = ""

    fun withParams(
        itemId: Long,
        itemResourceId: Long?,
        itemName: String,
        template: Template,
        from: Long,
        to: Long,
        orientation: String
    ): GenerateReportUseCase {
        this.itemId = itemId
        this.itemResourceId = itemResourceId
        this.itemName = itemName
        this.template = template
        this.from = from
        this.to = to
        this.orientation = orientation
        return this
    }

    /**
     * A report without data ends in [Failure.Empty]; a report the user may not build ends in
     * [Failure.ReportError].
     */
    override suspend fun execute(): Either<Failure, GeneratedReport> {
        val template = template ?: return left(Failure.Empty)
        val report = try {
            repository.executeReport(template, itemId, itemResourceId, itemName, from, to, orientation)
        } catch (e: SecurityException) {
            return left(Failure.ReportError(e.message))
        }
        // A screen that waits for the report (recreated while it was built) takes it from here.
        return report?.let { events.post(EventType.REPORT_READY); right(it) } ?: left(Failure.Empty)
    }
}

class CheckReportUseCase @Inject constructor(
    private val repository: ReportsRepository
) : UseCase<Boolean>() {
    override suspend fun execute(): Either<Failure, Boolean> = right(repository.isReportReady())
}

class GetReportUseCase @Inject constructor(
    private val repository: ReportsRepository
) : UseCase<GeneratedReport>() {
    override suspend fun execute(): Either<Failure, GeneratedReport> = right(repository.getReport())
}

/**
 * The saved settings of the last report build (one value per collection).
 */
class GetReportExecutionPropertiesUseCase @Inject constructor(
    private val repository: ReportsRepository
) {
    fun observe(): Flow<Either<Failure, ReportExecutionPropertiesDomain?>> =
        repository.observeExecutionProperties()
            .map<ReportExecutionPropertiesDomain?, Either<Failure, ReportExecutionPropertiesDomain?>> { right(it) }
            .flowOn(Dispatchers.IO)
}

class SaveReportExecutionPropertiesUseCase @Inject constructor(
    private val repository: ReportsRepository
) {
    operator fun invoke(properties: ReportExecutionPropertiesDomain) {
        repository.saveExecutionProperties(properties)
    }
}
