package app.monitoring

import android.os.Bundle
import io.Restorable

/**
 * Keeps no state. Nothing is saved or applied, and restore returns this instance.
 */
class MonitoringListViewState : Restorable<MonitoringListView> {
    override fun saveState(out: Bundle) {

    }

    override fun restoreState(bundle: Bundle?): Restorable<MonitoringListView> {
        return this
    }

    override fun applyState(view: MonitoringListView, retained: Boolean) {

    }

}
