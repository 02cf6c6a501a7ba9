package model

/**
 * A field of a unit's profile, by name.
 */
data class VehicleField(
    val name: String?
)
