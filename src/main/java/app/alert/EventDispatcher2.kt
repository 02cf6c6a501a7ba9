/*
 * Forwards the event to MainActivity's sharedState; a null receiver or any other Activity type
 * does nothing.
 */
package app.alert

import android.app.Activity
import com.jalberix.wialon.presentation.MainActivity

fun Activity?.dispatchEvent(event: AlertEvent) {
    when (this) {
        is MainActivity -> sharedState?.dispatch(event)
        else -> {}
    }
}
