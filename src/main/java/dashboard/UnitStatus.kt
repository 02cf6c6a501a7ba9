package dashboard

/**
 * What the dashboard sorts units by: connection (online, offline) and motion state.
 */
enum class UnitStatus {
    ONLINE,
    OFFLINE,
    NO_MESSAGES,
    NO_CURRENT_DATA,
    DATA_DETERMINED_BY_LBS,
    STATIONARY_IGNITION_ON,
    MOVING,
    STATIONARY
}
