package app.ui.contracts

/**
 * Settings kept in the old format.
 */
interface MigrationRepository {
    fun isMigrationNeeded(): Boolean
    fun setNeedsMigration(needed: Boolean)
    fun getStreamQuality(): Int
    fun getChannel(): Int
    fun getLanguage(): String
    fun clearOldData()
}
