/*
 * Builds and launches Android intents for sharing. A location is sent as plain text through a
 * chooser; the feedback URL is filled with a language code and opened with ACTION_VIEW. A PDF is
 * shared through a FileProvider URI, where a chooser built on a send intent also lists every app
 * that can view the file. The base, send and view builders are chained, so all file intents carry
 * the PDF type and a read grant.
 */
package app.alert

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import androidx.core.content.FileProvider
import ch.twotrack.twotrackgpstracking.R
import java.io.File
import java.util.Locale

public class ShareIntentHelper(private val context: Context) {
    private val feedbackUrl: String
        get() {
            val feedbackUrl = context.getString(R.string.feedback_url)
            val lang = Locale.getDefault().language
            // Only Spanish and Russian are substituted into the format; any other language, e.g.
            // "de", is filled with "en".
            return if (lang == "es" || lang == "ru") {
                java.lang.String.format(feedbackUrl, lang)
            } else {
                java.lang.String.format(feedbackUrl, "en")
            }
        }

    private fun createBaseIntent(): Intent {
        val intent = Intent()
        intent.setType("application/pdf")
        // The read grant lets the receiving app open the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    private fun createSendIntent(uri: Uri): Intent {
        val intent = createBaseIntent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        return intent
    }

    private fun createViewIntent(uri: Uri): Intent {
        val intent = createBaseIntent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        return intent
    }

    fun shareLocation(coordinates: String) {
        val intent =
            Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, coordinates)
        context.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.popup_share_location)
            )
        )
    }

    fun openFeedback() {
        // Exceptions from startActivity, such as no app being able to handle the URL, are printed
        // and swallowed.
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(feedbackUrl)
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun shareFile(filePath: String) {
        // The authority is the package name, so the file must lie under a path configured for that
        // provider or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName,
            File(filePath)
        )!!
        val sendIntent = createSendIntent(uri)
        val shareIntent = createViewIntent(uri)
        // The chooser's main intent is the send intent, and its title is empty.
        val chooser = Intent.createChooser(sendIntent, "")
        val packageManager: PackageManager? = context.packageManager
        if (packageManager != null) {
            val resInfo =
                packageManager.queryIntentActivities(shareIntent, 0)
            val intentList: MutableList<LabeledIntent> =
                java.util.ArrayList()
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName
                val intent = createViewIntent(uri)
                intent.setComponent(
                    ComponentName(
                        packageName, resolveInfo.activityInfo.name
                    )
                )
                intentList.add(
                    LabeledIntent(
                        intent,
                        packageName,
                        resolveInfo.loadLabel(packageManager),
                        resolveInfo.icon
                    )
                )
            }
            val extraIntents: Array<Parcelable> =
                intentList.toTypedArray<Parcelable>()
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
            // Nothing starts when no activity resolves the chooser, or when the package manager is
            // null.
            if (chooser.resolveActivity(packageManager) != null) {
                context.startActivity(chooser)
            }
        }
    }
}
