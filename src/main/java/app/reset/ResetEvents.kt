package app.reset

import app.alert.AlertEvent

/**
 * Events that empty the unit lists, to be filled again by the next load.
 */
object ResetEvents {
    data object ResetList : AlertEvent
}
