/*
 * Shows the editor for one geofence group and passes the user's actions to a GeoFencesPresenter,
 * which answers through the GeoFencesView callbacks. When the screen attaches, it asks the
 * presenter to load data, and the presenter returns the list of every geofence plus a count. The
 * checked ids live in `selection`: the adapter reads it when binding rows, and checkbox taps
 * change it. Saving sets `saving` and calls the presenter. `updateGeoFence` clears that flag on
 * success, and `showGeoFenceVisibility` pops the screen. If loading ends while `saving` is still
 * set, the save failed and an error is shown.
 */
package app.geofence.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.BaseScreen
import app.geofence.GeoFenceEditController
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.jalberix.wialon.presentation.MainActivity
import databinding.GeoFenceGroupItemBinding
import geofences.GeoFencesBaseFragment
import mapcamera.CameraPosition2
import model.GeoFence2
import views.OnCheckableClickListener

/**
 * Creates or edits a group of geofences: name, description, shown on the map or not, and its
 * geofences. Opened without a group (from the geofences screen's create button) it also offers to
 * draw a new geofence at the map's centre.
 */
class GeoFenceEventDetailsController : BaseScreen<GeoFencesView, GeoFencesPresenter>, GeoFencesView {

    /**
     * Null when a new group is being created; this decides the toolbar title and which buttons are
     * shown.
     */
    private val group: GeoFenceGroup?
    private var adminAccess = false
    /**
     * Only the first constructor sets this, because it is not written to `args`; a screen rebuilt
     * from its Bundle opens the geofence editor with a null centre.
     */
    private var mapCenter: CameraPosition2? = null
    /**
     * Ids of the checked geofences. It starts as the group's member ids, and since it is a set,
     * duplicates among them collapse into one entry.
     */
    private val selection = mutableSetOf<Long>()
    /**
     * Rows of the list in the order the presenter sends them; the adapter indexes into this list
     * directly.
     */
    private var geoFences: List<GeoFence2> = emptyList()
    /**
     * True from a save request until the presenter reports the group saved; `setLoading` reads it
     * to tell a failed save from a finished load.
     */
    private var saving = false

    constructor(
        listener: GeoFencesBaseFragment<*, *, *>?,
        group: GeoFenceGroup?,
        adminAccess: Boolean,
        mapCenter: CameraPosition2?
    ) : super() {
        this.group = group
        this.adminAccess = adminAccess
        this.mapCenter = mapCenter
        targetController = listener
        args.putParcelable(KEY_GROUP, group)
        args.putBoolean(KEY_ADMIN_ACCESS, adminAccess)
        // A group's current members start out checked, so saving without changes keeps the same
        // members.
        group?.let { selection.addAll(it.geoFenceIds) }
    }

    /**
     * Rebuilds the screen from the Bundle written by the first constructor; only the group and the
     * admin flag are restored.
     */
    constructor(args: Bundle) : super(args) {
        group = args.getParcelable(KEY_GROUP)
        adminAccess = args.getBoolean(KEY_ADMIN_ACCESS)
        group?.let { selection.addAll(it.geoFenceIds) }
    }

    private lateinit var nameEditText: EditText
    private lateinit var descriptionEditText: EditText
    private lateinit var visibleSwitch: SwitchCompat
    private lateinit var countTextView: TextView
    private lateinit var progressBar: ProgressBar
    private val adapter = GeoFencesAdapter()

    override fun createPresenter(): GeoFencesPresenter = component.geoFencesComponent().getToolbarHost()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_geofence_group_edit, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(if (group == null) R.string.new_geofence_group else R.string.edit_geofence)
        toolbar.setNavigationOnClickListener { router.popController(this) }
        nameEditText = view.findViewById(R.id.nameEditText)
        descriptionEditText = view.findViewById(R.id.descriptionEditText)
        visibleSwitch = view.findViewById(R.id.visibleSwitch)
        countTextView = view.findViewById(R.id.countTextView)
        progressBar = view.findViewById(R.id.progressBar)
        nameEditText.setText(group?.name ?: "")
        descriptionEditText.setText(group?.description ?: "")
        visibleSwitch.isChecked = group?.visible ?: true
        view.findViewById<RecyclerView>(R.id.geoFencesList).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        view.findViewById<Button>(R.id.saveButton).setOnClickListener { save() }
        view.findViewById<Button>(R.id.deleteButton).apply {
            visibility = if (group != null && adminAccess) View.VISIBLE else View.GONE
            // The presenter deletes only when the id matches the group it loaded in `editGroup`;
            // otherwise nothing happens.
            setOnClickListener { presenter.deleteGroup(group?.id) }
        }
        view.findViewById<Button>(R.id.notificationButton).apply {
            visibility = if (group != null && adminAccess) View.VISIBLE else View.GONE
            // Does nothing if the screen has no activity or there is no group.
            setOnClickListener { activity?.let { a -> group?.let { presenter.showGroupMenu(a, it) } } }
        }
        view.findViewById<Button>(R.id.newGeoFenceButton).apply {
            visibility = if (group == null) View.VISIBLE else View.GONE
            setOnClickListener { openGeoFenceEditor() }
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach, so the list and the count are reloaded each time the screen comes
        // back into view.
        presenter.editGroup(group?.id)
    }

    /**
     * Validates the name, then chooses between creating and updating by whether a group was given.
     * For example, a name of "  " trims to "" and shows an error on the field without any request.
     * The description is sent untrimmed.
     */
    private fun save() {
        val name = nameEditText.text.toString().trim()
        if (name.isEmpty()) {
            nameEditText.error = resources?.getString(R.string.geofence_group_name)
            return
        }
        saving = true
        val description = descriptionEditText.text.toString()
        // Copies the property into a local so the null check smart-casts it for `updateGroup`.
        val group = group
        if (group == null) {
            presenter.saveGroup(name, description, visibleSwitch.isChecked, selection.toList())
        } else {
            presenter.updateGroup(group, name, description, visibleSwitch.isChecked, selection.toList())
        }
    }

    /** Replaces this screen with the geofence editor, centred where the map was. */
    private fun openGeoFenceEditor() {
        // Replaces this screen instead of pushing on top of it, so going back from the editor does
        // not return here. The listener is passed only if the target controller is a
        // GeoFencesBaseFragment; otherwise null is passed.
        router.replaceTopController(
            RouterTransaction.with(
                GeoFenceEditController(targetController as? GeoFencesBaseFragment<*, *, *>, null, adminAccess, false, mapCenter, false, false)
            ).pushChangeHandler(HorizontalChangeHandler(true)).popChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * Rebinds every row; each checkbox takes its state from `selection`.
     */
    override fun showGeoFences(geoFences: List<GeoFence2>) {
        this.geoFences = geoFences
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns while no view is attached, so the lateinit views are not touched before
     * `onCreateView` has set them. With 3 checked out of 10 geofences it shows "3 / 10".
     */
    override fun showCount(count: Int) {
        view ?: return
        countTextView.text = "${selection.size} / $count"
    }

    /** The group is saved; its visibility follows. */
    override fun updateGeoFence(group: GeoFenceGroup, makeVisible: Boolean) {
        // Clears the flag before `setLoading(false)` can come, so a failure in the later
        // visibility step does not show the save error.
        saving = false
    }

    /** Saved (or deleted) and its visibility applied: back to the list, which reloads. */
    override fun showGeoFenceVisibility(group: GeoFenceGroup, makeVisible: Boolean) {
        // Only a MainActivity can show the message; under any other activity the screen stays
        // open.
        val activity = activity as? MainActivity ?: return
        activity.showSuccessAndThen(activity.getString(R.string.successfully_updated)) {
            router.popController(this)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        view ?: return
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        // Loading ended without a saved group: the save failed.
        if (!isLoading && saving) {
            saving = false
            (activity as? MainActivity)?.showCriticalAndThen(activity!!.getString(R.string.geofence_update_error)) {}
        }
    }

    /**
     * Draws its rows from the controller's `geoFences` and `selection`, so changes to those take
     * effect only on the next bind or notify.
     */
    private inner class GeoFencesAdapter : RecyclerView.Adapter<GeoFencesAdapter.Holder>() {

        override fun getItemCount(): Int = geoFences.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(GeoFenceGroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val geoFence = geoFences[position]
            holder.binding.nameTextView.text = geoFence.name
            // This programmatic check does not go through `performClick`, so binding never fires
            // the tap listener and never changes `selection`.
            holder.binding.checkBox.isChecked = selection.contains(geoFence.id)
        }

        inner class Holder(val binding: GeoFenceGroupItemBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                binding.checkBox.setOnCheckableClickListener(object : OnCheckableClickListener {
                    override fun onCheckableClick(checkable: Checkable, newIsChecked: Boolean) {
                        // `adapterPosition` can be -1 while the row is being laid out or removed;
                        // `getOrNull` then yields null and the tap is ignored.
                        val id = geoFences.getOrNull(adapterPosition)?.id ?: return
                        if (newIsChecked) selection.add(id) else selection.remove(id)
                        showCount(geoFences.size)
                    }
                })
            }
        }
    }

    companion object {
        private const val KEY_GROUP = ".group"
        private const val KEY_ADMIN_ACCESS = ".admin_access"
    }
}
