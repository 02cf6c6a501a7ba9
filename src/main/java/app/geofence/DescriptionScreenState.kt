/*
 * View state for GeoFenceEditView that stores no data. Saving writes nothing and applying does
 * nothing.
 */
package app.geofence

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class DescriptionScreenState : RestorableViewState<GeoFenceEditView> {

    companion object {}

    override fun apply(value: GeoFenceEditView, hidden: Boolean) {
    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?): RestorableViewState<GeoFenceEditView>? {
        // Returns itself only when a saved bundle exists, and null otherwise.
        return if (savedInstanceState == null) null else this
    }
}
