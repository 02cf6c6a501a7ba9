package app.feedback

import android.util.Log
import app.expiration.LocalExpirationInfo

/**
 * Sends the user's feedback and the Local-licence log. No feedback service is reachable from this
 * build, so both are written to the device log.
 */
object FeedbackLogger {
    private const val TAG = "Feedback"

    fun sendFeedback(feedbackInfo: FeedbackInfo, text: String) {
        Log.i(TAG, "feedback from ${feedbackInfo.userName} (${feedbackInfo.serverUrl}, app ${feedbackInfo.appVersion}, " +
            "${feedbackInfo.device}, OS ${feedbackInfo.osVersion}): $text")
    }

    fun sendFeedbackLog(server: String, info: LocalExpirationInfo, appId: String, deviceToken: String, isLocal: Boolean) {
        Log.i(TAG, "local licence log: server=$server app=$appId device=$deviceToken local=$isLocal: ${info.text}")
    }
}
