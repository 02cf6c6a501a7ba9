package app.data

import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.UnitData

/**
 * Item calls to the tracking server (part of the remote client).
 */
interface ItemsRemote {
    /** The unit with all its data (sensors, commands, fields), or null when the server has none. */
    fun loadUnit(unitId: Long): UnitData?

    /** The resources (accounts) the user can see. */
    fun loadResources(): List<ResourceData>

    /** The name of a device (hardware) type; null when the server has none under [hardwareId]. */
    fun hardwareName(hardwareId: Long): String?

    /** The ids of every unit the user can see on the server, monitored or not. */
    fun unitIds(): List<Long>
}
