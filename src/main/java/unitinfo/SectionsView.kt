/*
 * The view contract the presenter drives. It shows a unit's info sections, its vehicle, or a
 * message.
 */
package unitinfo

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.InfoSectionItem
import model.Unit

interface SectionsView : StatusView {
    fun showSections(unit: Unit, sections: List<InfoSectionItem>)
    fun showVehicle(unit: Unit?)
    fun showMessage(message: String)
}
