/*
 * Stores boolean states per group for a given mode.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.Group

interface ItemStateRepository {
    fun setGroupStates(mode: Int, states: Map<Group, Boolean>)
}
