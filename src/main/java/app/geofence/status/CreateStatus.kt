package app.geofence.status

/**
 * How creating a geofence ended.
 */
enum class CreateStatus {
    SUCCESS,
    ERROR
}
