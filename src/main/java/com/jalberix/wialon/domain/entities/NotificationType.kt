package com.jalberix.wialon.domain.entities

/**
 * The event tags a camera attaches to its recordings, by the server's [type] name.
 */
enum class NotificationType(val type: String) {
    PANIC("panic"),
    COLLISION("collision"),
    HARSH_ACCELERATION("harsh_acceleration"),
    HARSH_BRAKING("harsh_braking"),
    HARSH_CORNERING("harsh_cornering"),
    OVERSPEED("overspeed"),
    FATIGUE("fatigue"),
    DISTRACTION("distraction"),
    PHONE_USAGE("phone_usage"),
    SMOKING("smoking"),
    NO_SEATBELT("no_seatbelt"),
    CAMERA_COVERED("camera_covered")
}
