/*
 * Mosby view state for the monitoring card that keeps nothing: saving writes no data, restoring
 * returns the same instance, and applying leaves the view untouched.
 */
package app.monitoring

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class MonitoringCardViewState: RestorableViewState<MonitoringCardView> {
    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<MonitoringCardView> {
        return this
    }

    override fun apply(view: MonitoringCardView, retained: Boolean) {
    }
}
