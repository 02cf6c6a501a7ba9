package app.ui.contracts

import app.background.ExpirationStatus

/**
 * The account's expiry, as the server reports it.
 */
interface ExpirationInfoRepository {
    fun checkExpiration(checkFlag: Boolean): ExpirationStatus
}
