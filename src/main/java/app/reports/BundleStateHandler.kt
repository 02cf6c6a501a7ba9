package app.reports

import android.os.Bundle
import io.a_2

class BundleStateHandler : a_2<TemplateListView> {

    /**
     * Holds no state: saving writes nothing, restoring returns this instance.
     */
    override fun c(out: Bundle) {}

    override fun a(savedState: Bundle?): a_2<TemplateListView> = this

    override fun b(itemsView: TemplateListView?, selected: Boolean) {
    }
}
