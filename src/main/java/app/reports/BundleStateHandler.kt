/*
 * Keeps no view state for TemplateListView: saving writes nothing, restoring returns this same
 * instance, and applying leaves the view unchanged.
 */
package app.reports

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class BundleStateHandler : RestorableViewState<TemplateListView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<TemplateListView> = this

    override fun apply(itemsView: TemplateListView?, selected: Boolean) {
    }
}
