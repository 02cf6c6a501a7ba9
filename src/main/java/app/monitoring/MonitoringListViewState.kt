/*
 * Mosby view state for the monitoring list that stores nothing: saving writes no data, restoring
 * returns the same instance, and applying leaves the view untouched.
 */
package app.monitoring

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class MonitoringListViewState : RestorableViewState<MonitoringListView> {
    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<MonitoringListView> {
        return this
    }

    override fun apply(view: MonitoringListView, retained: Boolean) {

    }

}
