/*
 * Turns notification arguments into a template named with a fixed string resource.
 */
package app.geofences.view

import android.content.Context
import ch.twotrack.twotrackgpstracking.R
import notifications.NotificationArgs

/**
 * Builds the template the notification screen starts from.
 */
object CreateNotificationScreen {

    /**
     * Copies the ids and the group flag unchanged; the context is used only for the name.
     */
    fun create(context: Context, data: NotificationArgs.Data): NotificationTemplate =
        NotificationTemplate(
            data.resourceId,
            data.geofenceId,
            data.isGroup,
            context.getString(R.string.notification_template)
        )
}
