/*
 * Operations for the root screen: start and resume, event listening and polling, push registration
 * checks, marking messages read, theme changes, sharing feedback text, answers to the rate dialog,
 * expiry alert state and local alerts.
 */
package app.root

interface RootActions {
    fun onStart()

    fun onViewResumed()

    fun startListeningEvents()

    fun startPolling()

    fun onPollingResume()

    fun checkPush(currentAppName: String, currentAppId: String, currentDevice: String)

    fun registerPush(currentAppName: String, currentAppId: String, currentDevice: String)

    fun updatePush(currentAppName: String, currentAppId: String, currentDevice: String)

    fun markNotificationRead(messageId: Int)

    fun markCmsMessageRead(messageId: Int)

    fun onThemeChanged(theme: String)

    fun shareText(text: String)

    fun setAccountExpirationAlertShown()

    fun onRateLater()

    fun onRateLiked()

    fun onRateDisliked()

    fun disableRateDialog()

    fun dismissReports()

    fun onLocalAlert(message: String)
}
