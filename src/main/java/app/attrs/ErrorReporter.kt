package app.attrs

import android.util.Log

/**
 * Records a non-fatal error: the screen goes on, the message goes to the log.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    fun report(message: String) {
        Log.w(TAG, message)
    }
}
