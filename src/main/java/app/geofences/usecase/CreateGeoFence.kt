/*
 * Holds the fields of a new geofence set by `prepare` and passes them to the repository on
 * `execute`, returning the created entity as a success.
 */
package app.geofences.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

/**
 * Creates a circle geofence around [GeoFencePoint] and adds it to the given groups.
 */
class CreateGeoFence @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    /**
     * These defaults do not matter in practice, because `prepare` overwrites every field.
     */
    private var name = ""
    private var description = ""
    private var minVisibleZoom = 1
    private var maxVisibleZoom = 19
    private var color = 0
    private var point: GeoFencePoint? = null
    /**
     * Passed on to the repository as is, including null.
     */
    private var groups: List<GeoFencesGroup>? = null

    fun prepare(
        name: String,
        description: String,
        minVisibleZoom: Int,
        maxVisibleZoom: Int,
        color: Int,
        point: GeoFencePoint,
        groups: List<GeoFencesGroup>?
    ): CreateGeoFence {
        this.name = name
        this.description = description
        this.minVisibleZoom = minVisibleZoom
        this.maxVisibleZoom = maxVisibleZoom
        this.color = color
        this.point = point
        this.groups = groups
        return this
    }

    /**
     * `point` is null until `prepare` has run, so calling `execute` first throws at the `!!`. The
     * result is always wrapped as success.
     */
    override suspend fun execute(): Either<Failure, GeoFenceDomainEntity> =
        Result.Success(
            geoFenceRepository.createGeoFence(name, description, minVisibleZoom, maxVisibleZoom, color, point!!, groups)
        )
}
