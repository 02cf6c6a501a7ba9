package com.jalberix.wialon.data.model

/**
 * The logged-in user as the server describes it; [measureSystem] 0 metric, 1 US, 2 imperial,
 * 3 metric with gallons; [timeZone] the server's zone value of the user.
 */
data class UserData(
    val id: Long,
    val name: String,
    val accountId: Long? = null,
    val measureSystem: Int = 0,
    val timeZone: Int = 0,
    val locale: String? = null
)
