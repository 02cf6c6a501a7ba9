/*
 * Copies stream quality, channel and language from the migration repository into the current
 * settings, stops streams, then clears the old data and the migration flag. When no migration is
 * needed, it returns a NoMigrationNeeded failure instead, so callers can tell a skipped run from a
 * finished one.
 */
package app.migration

import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.MigrationRepository
import app.ui.contracts.StreamSettingsView

import app.core.Result
import app.core.UseCase

import app.failure.Failure

/**
 * Use case: Execute data migration
 */
class MigrationRunUseCase(
    private val migrationRepo: MigrationRepository,
    private val settingsRepo: StreamSettingsView,
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    override suspend fun run(): Result<Unit> {
        if (!migrationRepo.isMigrationNeeded()) {
            return Result.failure(Failure.NoMigrationNeeded)
        }

        // Extract old settings
        val oldQuality = migrationRepo.getStreamQuality()
        val oldChannel = migrationRepo.getChannel()
        val oldLanguage = migrationRepo.getLanguage()

        // Save them to the current settings
        appSettingsRepository.saveLanguage(oldLanguage)
        settingsRepo.setStreamQuality(oldQuality)
        settingsRepo.setChannel(oldChannel)
        settingsRepo.stopStreams()

        // Clean up old data
        migrationRepo.clearOldData()
        // Cleared only after copying, so an exception in an earlier step leaves the flag set and a
        // later run tries again.
        migrationRepo.setNeedsMigration(false)

        return Result.success(Unit)
    }
}
