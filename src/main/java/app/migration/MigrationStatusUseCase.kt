package app.migration

import app.ui.contracts.MigrationRepository

import app.core.Result
import app.core.UseCase

/**
 * Use case: Check if data migration is needed
 */
class MigrationStatusUseCase(
    private val migrationRepo: MigrationRepository
) : UseCase<Boolean>() {

    /**
     * Only reports the flag and always wraps it in success; no migration runs here.
     */
    override suspend fun run(): Result<Boolean> {
        return Result.success(migrationRepo.isMigrationNeeded())
    }
}
