package app.data

import android.content.Context
import app.ui.contracts.StringListProvider
import ch.twotrack.twotrackgpstracking.R
import javax.inject.Inject

/**
 * The "what's new" entries of this version, from the app's resources.
 */
class WhatsNewStrings @Inject constructor(private val context: Context) : StringListProvider {

    override fun getSettings(): Array<String> = context.resources.getStringArray(R.array.whats_new)
}
