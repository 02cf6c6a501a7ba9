package app.monitoring

import android.os.Bundle
import io.Restorable

/**
 * Keeps no state. Saving writes nothing, and restoring returns this same instance.
 */
class MonitoringCardViewState: Restorable<MonitoringCardView> {
    override fun saveState(out: Bundle) {

    }

    override fun restoreState(bundle: Bundle?): Restorable<MonitoringCardView> {
        return this
    }

    override fun applyState(view: MonitoringCardView, retained: Boolean) {
    }
}
