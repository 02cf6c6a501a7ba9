/*
 * Records which unit groups belong to the monitoring list as rows in the monitoring DAO, each
 * tagged with the group entity type. It also passes the list's mode on as the column count of the
 * session view.
 */
package app.data

import app.ui.contracts.ItemStateRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.local.item.MonitoringEntity
import th.MonitoringDao
import javax.inject.Inject

/**
 * Keeps which unit groups are in the monitoring list (local database) and the list's mode.
 */
class LocalItemStateRepository @Inject constructor(
    private val monitoringDao: MonitoringDao,
    private val sessionRepository: UnitCardView
) : ItemStateRepository {

    /**
     * With {A: true, B: false}, A is inserted as one batch and B is deleted by id. The mode is
     * then passed on as the column count.
     */
    override fun setGroupStates(mode: Int, states: Map<Group, Boolean>) {
        monitoringDao.insert(states.filterValues { it }.keys.map { MonitoringEntity(it.id, GROUP) })
        states.filterValues { !it }.keys.forEach { monitoringDao.delete(it.id, GROUP) }
        sessionRepository.setColumnCount(mode)
    }

    private companion object {
        /**
         * Insert and delete use the same tag, so a delete matches only the rows that this
         * repository inserted for groups.
         */
        const val GROUP = 1
    }
}
