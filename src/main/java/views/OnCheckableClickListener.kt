package views

import android.widget.Checkable

/**
 * Told when the user taps a checkable view, with the checked state the tap gave it.
 */
interface OnCheckableClickListener {
    fun onCheckableClick(checkable: Checkable, newIsChecked: Boolean)
}
