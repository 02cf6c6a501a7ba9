package app.alert

/**
 * An event that one screen sends to the others through the activity's [EventDispatcher].
 */
interface AlertEvent {
    /** A page tells its host how tall its first row is (px), so the map padding follows. */
    data class BottomOffsetChanged(val offset: Int) : AlertEvent
}
