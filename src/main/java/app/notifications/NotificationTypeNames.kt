/*
 * Maps a notification type to its string resource and returns the text from the Context's
 * resources. The when is an expression without else, so it must cover every NotificationType.
 * Adding a type without a branch here stops compilation instead of falling back to a default
 * label.
 */
package app.notifications

import android.content.Context
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.NotificationType

/**
 * The label of a video event tag.
 */
fun Context.getNotificationTypeName(type: NotificationType): String = getString(
    when (type) {
        NotificationType.PANIC -> R.string.video_tag_panic
        NotificationType.COLLISION -> R.string.video_tag_collision
        NotificationType.HARSH_ACCELERATION -> R.string.video_tag_harsh_acceleration
        NotificationType.HARSH_BRAKING -> R.string.video_tag_harsh_braking
        NotificationType.HARSH_CORNERING -> R.string.video_tag_harsh_cornering
        NotificationType.OVERSPEED -> R.string.video_tag_overspeed
        NotificationType.FATIGUE -> R.string.video_tag_fatigue
        NotificationType.DISTRACTION -> R.string.video_tag_distraction
        NotificationType.PHONE_USAGE -> R.string.video_tag_phone_usage
        NotificationType.SMOKING -> R.string.video_tag_smoking
        NotificationType.NO_SEATBELT -> R.string.video_tag_no_seatbelt
        NotificationType.CAMERA_COVERED -> R.string.video_tag_camera_covered
    }
)
