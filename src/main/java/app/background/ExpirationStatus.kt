package app.background

/**
 * Whether to warn about the account's expiry: a badge ([shouldShowAlert]), a popup
 * ([shouldShowPopupAlert]), and the days left.
 */
data class ExpirationStatus(
    val shouldShowAlert: Boolean,
    val shouldShowPopupAlert: Boolean,
    val daysLeft: Int
)
