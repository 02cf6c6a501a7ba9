/*
 * Callback that receives a notification as an id, a title and a subtitle.
 */
package app.ui.contracts

interface NotificationSink {
    fun onNotification(id: Long, title: String, subtitle: String)
}
