package app.root

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.UserMessage
import app.menu.MenuItem

interface RootView : StatusView {
    fun showUnreadMessagesDialog(message: UserMessage)

    fun showUnreadMessage(message: UserMessage)

    fun showSurvey()

    fun setMenuItems(items: List<MenuItem>)

    fun showMessages()

    fun hideMessages()

    fun showNotifications()

    fun hideNotifications()

    fun showReports()

    fun hideReports()

    fun showExpirationPopup(daysLeft: Int)

    /**
     * The rate-me time has come: ask the user to rate the app.
     */
    fun refreshView()

    fun showStoreRating()

    fun showFeedbackDialog()

    fun showExpirationDate(date: String)

    fun showPushError()

    /**
     * Back from a page's own first screen: returns to the first page.
     */
    fun navigateBack()

    /**
     * Shows or hides the bottom bar, after [delay] ms.
     */
    fun updateCurrentScreen(bottomBarVisible: Boolean, delay: Long)
}
