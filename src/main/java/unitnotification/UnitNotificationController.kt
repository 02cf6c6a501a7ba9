/*
 * Shows the details of one server notification. The secondary constructor writes the unit name,
 * notification name, text, template name and icon address into the args Bundle under the companion
 * keys, and onCreateView reads them back into the inflated layout. Optional lines go through show,
 * which hides a TextView that has no text. location() is the open hook that subclasses override to
 * fill the last line.
 */
package unitnotification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * A notification the server sent about a unit: its name, the unit, the text and the template it
 * came from.
 */
open class UnitNotificationController(args: Bundle) : Controller(args) {

    constructor(
        unitName: String,
        notificationName: String,
        text: String,
        templateName: String?,
        iconUrl: String
    ) : this(Bundle().apply {
        putString(KEY_UNIT_NAME, unitName)
        putString(KEY_NOTIFICATION_NAME, notificationName)
        putString(KEY_TEXT, text)
        putString(KEY_TEMPLATE_NAME, templateName)
        putString(KEY_ICON_URL, iconUrl)
    })

    /** A line shown under the text, e.g. where it happened; none here. */
    protected open fun location(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_notification_details, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = args.getString(KEY_NOTIFICATION_NAME)
            // The toolbar's navigation button removes this controller from the router.
            setNavigationOnClickListener { router.popController(this@UnitNotificationController) }
        }
        view.findViewById<IconImageView>(R.id.iconView).setIconUrl(args.getString(KEY_ICON_URL))
        view.findViewById<TextView>(R.id.unitNameTextView).text = args.getString(KEY_UNIT_NAME)
        view.findViewById<TextView>(R.id.textTextView).text = args.getString(KEY_TEXT)
        // templateName may be null, and then the template line is hidden.
        show(view.findViewById(R.id.templateTextView), args.getString(KEY_TEMPLATE_NAME))
        show(view.findViewById(R.id.locationTextView), location())
        return view
    }

    /**
     * Null or empty text makes the view GONE so it takes no space; any other text shows it.
     */
    private fun show(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Keys of the args Bundle; the constructor and onCreateView must use the same ones.
     */
    companion object {
        const val KEY_UNIT_NAME = ".unit_name"
        const val KEY_NOTIFICATION_NAME = ".notification_name"
        const val KEY_TEXT = ".text"
        const val KEY_TEMPLATE_NAME = ".template_name"
        const val KEY_ICON_URL = ".icon_url"
    }
}
