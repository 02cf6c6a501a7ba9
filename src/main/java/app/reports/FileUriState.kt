/*
 * Saves a report view's file URI into a Bundle and restores both the URI and a state flag from
 * one. When applied in the default state, it shows the stored path on the view. setFileUri records
 * the path that later apply calls hand to the view.
 */
package app.reports

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class FileUriState : RestorableViewState<ReportView> {
    private var fileUri: String? = null
    private var state: Int = STATE_DEFAULT

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ReportView>? {
        // A null bundle returns null, so there is no restored state. Otherwise missing keys fall
        // back to a null URI and the default state.
        bundle ?: return null

        fileUri = bundle.getString(KEY_FILE_URI)
        state = bundle.getInt(KEY_STATE, STATE_DEFAULT)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun apply(target: ReportView?, received: Boolean) {
        when (state) {
            STATE_DEFAULT -> fileUri?.let { target?.showFilePath(it) }
            // nothing is applied to the view in this state
            STATE_THROWABLE -> target?.let { }
        }
    }

    fun setFileUri(fileUri: String) {
        this.fileUri = fileUri
    }

    companion object {
        /**
         * The keys are prefixed with the class name so they stay apart from other entries in the
         * same Bundle.
         */
        private val KEY_FILE_URI = FileUriState::class.java.name + "KeyFileUri"
        private val KEY_STATE = FileUriState::class.java.name + "KeyState"
        private val STATE_DEFAULT = 0
        private val STATE_THROWABLE = 1
    }
}
