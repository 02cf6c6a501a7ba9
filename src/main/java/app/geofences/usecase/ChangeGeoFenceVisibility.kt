/*
 * Shows or hides a single geofence by changing the visibility of a one-element id list through the
 * session, with notification on.
 */
package app.geofences.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Shows or hides one geofence on the map.
 */
class ChangeGeoFenceVisibility @Inject constructor(
    private val session: UnitCardView
) : UseCase<Unit>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var visible = true

    /**
     * Must be called before each execution; the values stay set until the next call.
     */
    fun prepare(resourceId: Long, geoFenceId: Long, visible: Boolean): ChangeGeoFenceVisibility {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.visible = visible
        return this
    }

    /**
     * Always returns success; the call is not wrapped to produce a Failure.
     */
    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(session.changeGeoFencesVisibility(resourceId, mutableListOf(geoFenceId), visible, notify = true))
}
