/*
 * Shows a short Snackbar on the given view and tints the Snackbar's own view with a colour
 * resource, which is resolved through the anchor view's context.
 */
package app.ui

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Short messages at the bottom of a screen.
 */
object UnitInfoView {

    fun showSnackbar(view: View, text: String, @ColorRes background: Int) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).apply {
            this.view.setBackgroundColor(ContextCompat.getColor(view.context, background))
        }.show()
    }
}
