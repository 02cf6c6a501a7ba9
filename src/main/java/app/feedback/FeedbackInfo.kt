package app.feedback

/**
 * What a feedback message is sent with: the app's version, the device and the account.
 */
data class FeedbackInfo(
    val appVersion: String,
    val device: String,
    val osVersion: String,
    val userName: String,
    val serverUrl: String
)
