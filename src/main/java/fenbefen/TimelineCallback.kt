/*
 * View contract that receives a chosen unit and hears whether loading completed or failed.
 */
package fenbefen

import app.alert.StatusView
import model.Unit

interface TimelineCallback : StatusView {
    fun onUnitSelected(data: Unit)
    fun onLoadComplete()
    fun onLoadFailed()
}
