/*
 * Holds the notification settings given to prepare. On execute it sends them, with the template's
 * resource, geofence id and group flag, to the repository.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.geofences.view.NotificationTemplate
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * Creates on the server a notification sent when a unit enters (or, with [onLeaving], leaves) the
 * template's geofence or geofence group.
 */
class CreateGeoFenceNotification @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    /**
     * lateinit: prepare must be called before execute, or reading template throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var template: NotificationTemplate
    private var name = ""
    private var text = ""
    private var onLeaving = false

    /**
     * Returns this so the call can be chained into execution.
     */
    fun prepare(template: NotificationTemplate, name: String, text: String, onLeaving: Boolean): CreateGeoFenceNotification {
        this.template = template
        this.name = name
        this.text = text
        this.onLeaving = onLeaving
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(
            geoFenceRepository.createGeoFenceNotification(
                template.resourceId, template.geoFenceId, template.isGroup, name, text, onLeaving
            )
        )
}
