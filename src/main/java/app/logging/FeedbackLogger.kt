package app.logging

import android.util.Log
import app.feedback.FeedbackInfo

/**
 * Records a user's feedback text with the app and device it came from, under a tag naming the
 * screen that asked for it.
 */
object FeedbackLogger {
    private const val TAG = "Feedback"

    fun log(info: FeedbackInfo, text: String, tag: String) {
        Log.i(
            TAG,
            "$tag app=${info.appVersion} device=${info.device} os=${info.osVersion} " +
                "user=${info.userName} server=${info.serverUrl}: $text"
        )
    }
}
