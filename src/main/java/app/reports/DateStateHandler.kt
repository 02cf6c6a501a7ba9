package app.reports

import android.os.Bundle
import io.a_2

class DateStateHandler : a_2<ItemsView> {

    override fun c(out: Bundle) {}

    override fun a(savedState: Bundle?): a_2<ItemsView> = this

    /**
     * Stateless: save is empty, restore returns itself, binding does nothing.
     */
    override fun b(itemsView: ItemsView?, selected: Boolean) {
    }
}
