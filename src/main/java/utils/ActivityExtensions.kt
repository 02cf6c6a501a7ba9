package utils

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.jalberix.wialon.presentation.MainActivity

/**
 * Shows [text] in the app's error banner.
 */
fun Activity.showMessage(text: String) {
    (this as? MainActivity)?.showError(text)
}

/**
 * Opens the system settings of this app's notifications.
 */
fun Activity.openNotificationSettings() {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    startActivity(intent)
}
