package selection

import app.alert.AlertEvent

/**
 * Events about the rows picked in the monitoring lists.
 */
object SelectionEvents {
    data object ClearSelectionEvent : AlertEvent
}
