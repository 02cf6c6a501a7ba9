/*
 * Shows a geofence notification template in a Conductor screen and, when editable, creates a
 * notification from the entered name, text and leaving switch. The framework rebuilds the screen
 * through the Bundle constructor. For that reason the secondary constructor packs its arguments
 * into that bundle, and everything is read back from args. Saving runs a use case from the
 * activity's app component and closes the screen only on success.
 */
package notificationtemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.geofences.view.NotificationTemplate
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity

/**
 * Creates a notification for a geofence or a geofence group from a [NotificationTemplate]: its
 * name, its text and whether it is sent on entering or on leaving. Not [editable]: shown only.
 */
class NotificationTemplateController(args: Bundle) : Controller(args) {

    constructor(editable: Boolean, template: NotificationTemplate) : this(Bundle().apply {
        putBoolean(KEY_EDITABLE, editable)
        putParcelable(KEY_TEMPLATE, template)
    })

    /**
     * Nullable: without a template in args, the name field stays empty and Save does nothing.
     */
    private val template: NotificationTemplate? = args.getParcelable(KEY_TEMPLATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_notification_template, container, false)
        val editable = args.getBoolean(KEY_EDITABLE)
        val nameEditText = view.findViewById<EditText>(R.id.nameEditText)
        val textEditText = view.findViewById<EditText>(R.id.textEditText)
        val leavingSwitch = view.findViewById<SwitchCompat>(R.id.leavingSwitch)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.popController(this) }
        // Only the name is prefilled; the text field and the switch start at their layout
        // defaults.
        nameEditText.setText(template?.name)
        listOf(nameEditText, textEditText, leavingSwitch).forEach { it.isEnabled = editable }
        view.findViewById<Button>(R.id.saveButton).apply {
            visibility = if (editable) View.VISIBLE else View.GONE
            setOnClickListener {
                // Both early returns make a click with no template, or outside MainActivity, do
                // nothing.
                val template = template ?: return@setOnClickListener
                val activity = activity as? MainActivity ?: return@setOnClickListener
                activity.appComponent.createGeoFenceNotification()
                    .prepare(template, nameEditText.text.toString(), textEditText.text.toString(), leavingSwitch.isChecked)
                    .execute { result ->
                        result.fold({
                            // The first fold branch shows the update error and keeps the screen
                            // open so the input can be resent.
                            activity.showCriticalAndThen(activity.getString(R.string.geofence_update_error)) {}
                        }, {
                            activity.showSuccessAndThen(activity.getString(R.string.successfully_created)) {
                                // The label is needed because inside apply, this refers to the
                                // Button, not the controller.
                                router.popController(this@NotificationTemplateController)
                            }
                        })
                    }
            }
        }
        return view
    }

    companion object {
        private const val KEY_EDITABLE = ".editable"
        private const val KEY_TEMPLATE = ".template"
    }
}
