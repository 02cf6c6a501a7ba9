package app.failure

/**
 * Why a use case gave no value.
 */
sealed class Failure {
    object Unknown : Failure()
    object Empty : Failure()
    object ServerError : Failure()
    object MissingCheckFlag : Failure()
    object NoMigrationNeeded : Failure()
    object NoToken : Failure()
    data class ReportError(val message: String? = null) : Failure()
}
