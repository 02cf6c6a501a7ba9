package feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.feedback.FeedbackInfo
import ch.twotrack.twotrackgpstracking.R

object FeedbackIntentFactory {

    /**
     * An e-mail to the feedback address, with the app, device and account in its body.
     */
    fun create(context: Context, feedbackInfo: FeedbackInfo?): Intent {
        val body = feedbackInfo?.let {
            "\n\n---\n${context.getString(R.string.app_name)} ${it.appVersion}\n${it.device}, Android ${it.osVersion}\n" +
                "${it.userName} @ ${it.serverUrl}"
        } ?: ""
        return Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback))
            .putExtra(Intent.EXTRA_TEXT, body)
    }
}
