package app.reload

import app.alert.AlertEvent

/**
 * Events that make the unit lists load again from scratch.
 */
object ReloadEvents {
    data object ReloadList : AlertEvent
}
