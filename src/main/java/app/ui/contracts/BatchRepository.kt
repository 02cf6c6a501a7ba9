package app.ui.contracts

/**
 * Sends the set of monitored units to the server.
 */
interface BatchRepository {
    fun commitBatch(userId: Long, token: String)
    fun saveBatch(userId: Long, add: List<Long>, delete: List<Long>, ids: List<Long>, mode: Int, token: String)
}
