/*
 * Lets a listener hear the checked state that results from a user tap.
 */
package app.geofence.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import views.OnCheckableClickListener

/**
 * A check box that reports taps (not programmatic [setChecked] calls) to its listener.
 */
class GeoFenceCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatCheckBox(context, attrs) {

    private var onCheckableClickListener: OnCheckableClickListener? = null

    fun setOnCheckableClickListener(listener: OnCheckableClickListener?) {
        onCheckableClickListener = listener
    }

    /**
     * `super.performClick` toggles the box first, so the listener receives the new state.
     */
    override fun performClick(): Boolean {
        val handled = super.performClick()
        onCheckableClickListener?.onCheckableClick(this, isChecked)
        return handled
    }
}
