package app.debounce

import androidx.compose.foundation.clickable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

// Time of the last click seen, shared by debouncedClickable and throttle.
var lastClickTime = 0L

 /**
  * Clicks on any other debounced or throttled element also restart this window, because they all
  * share lastClickTime.
  */
 fun Modifier.debouncedClickable(
    delayMillis: Long = 1000,
    onClick: () -> Unit
): Modifier = composed {
    // Every click resets the timer; onClick only runs after a pause longer than delayMillis.
    val throttledClick = {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > delayMillis) {
            onClick()
        }
        lastClickTime = now
    }
    clickable(onClick = remember(throttledClick) { { throttledClick() } })
}

// Lets onClick through at most once per second.
fun throttle(onClick: () -> Unit): () -> Unit {
    return {
        val nowMillis = System.currentTimeMillis()
        // Skipped clicks leave lastClickTime untouched, so clicks at 0, 500 and 1200 ms run at 0
        // and 1200.
        if (nowMillis - lastClickTime >= 1000) {
            onClick()
            lastClickTime = nowMillis
        }
    }
}
