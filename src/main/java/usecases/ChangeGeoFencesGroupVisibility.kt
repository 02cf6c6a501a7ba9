/*
 * Stores the resource, the geofence ids and the wanted visibility in fields, then runs execute,
 * which passes them to session.changeGeoFencesVisibility with notify set.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Shows or hides the given geofences of one resource on the map.
 */
class ChangeGeoFencesGroupVisibility @Inject constructor(
    private val session: UnitCardView
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var geoFenceIds: List<Long> = emptyList()
    private var visible = true

    operator fun invoke(
        resourceId: Long,
        geoFenceIds: List<Long>,
        visible: Boolean,
        onResult: (Either<Failure, Unit>) -> Unit
    ) {
        this.resourceId = resourceId
        this.geoFenceIds = geoFenceIds
        this.visible = visible
        // The fields must be set before execute, which reads them; the instance holds one set of
        // arguments at a time.
        execute(onResult)
    }

    /**
     * The ids are passed as a new mutable list, not as the caller's list.
     */
    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(session.changeGeoFencesVisibility(resourceId, geoFenceIds.toMutableList(), visible, notify = true))
}
