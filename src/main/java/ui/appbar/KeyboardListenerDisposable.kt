/*
 * Wraps an observer and a listener as a DisposableEffect result, whose dispose unregisters the
 * layout listener from that observer.
 */
package ui.appbar

import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

class KeyboardListenerDisposable(
    private val observer: ViewTreeObserver,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener
) : DisposableEffectResult {

    override fun dispose() {
        observer.removeOnGlobalLayoutListener(listener)
    }
}
