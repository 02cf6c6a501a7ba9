/*
 * Shows geofence groups and their geofences in a RecyclerView through GroupsAdapter, turns the
 * adapter's row actions into presenter calls, and passes selections and data on to the target
 * controller when it is a GeoFencesListener. Selection is kept in the selected fields and mirrored
 * into presenterState, so it can be restored. onAttach, onRefreshRequested and
 * setBlockScreenEnabled(false) raise needReload, and the next showGeoFences call uses it to
 * reselect the saved item. setSelectedGeoFence queues a geofence that the next showGeoFences call
 * selects by finding its row. onCreateView must run before any method that touches the lateinit
 * adapter, layout manager or binding.
 */
package app.geofence.ui

import adapters.setItems
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mapcamera.CameraPosition2
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import app.alert.MessageView
import app.alert.StringCallback
import com.bluelinelabs.conductor.Controller as BaseController
import databinding.GeoFenceListBinding
import dialogs.DialogBuilder
import geofences.GeoFenceListContract
import geofences.GeoFencesBaseFragment
import geofences.GeoFencesListener
import model.GeoFence2

/**
 * T must be both a Conductor controller and a GeoFencesListener. Callbacks, however, go to
 * targetController through a safe cast, so when the target is not a listener they are silently
 * dropped.
 */
class GeoFenceListFragment<T> : GeoFencesBaseFragment<GeoFenceDetailsView, GeoFenceDetailsPresenter, GeoFenceDetailsStateHolder>, GeoFenceDetailsView, GeoFenceListContract.Listener, MessageView where T : BaseController, T : GeoFencesListener {

    /**
     * Builds the controller with a listener, which is handed to setController.
     */
    constructor(listener: T) : super() {
        setController(listener)
    }

    /**
     * Conductor recreates controllers through a constructor that takes a Bundle. On this path no
     * listener is passed to setController.
     */
    constructor(args: Bundle) : super(args)

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var itemsAdapter: GroupsAdapter
    private lateinit var binding: GeoFenceListBinding
    private var selectedGeoFence: GeoFence2? = null
    private var selectedGroup: GeoFenceGroup? = null
    /**
     * A geofence queued by setSelectedGeoFence. It is held only until the next showGeoFences call,
     * which selects it if its row is present and then clears it.
     */
    private var geoFenceToSelect: GeoFence2? = null
    /**
     * One-shot flag: only the first global layout after onCreateView re-enables the screen.
     */
    private var initialScrollPending = true
    /**
     * Access flags keyed by resource id. An id missing from the map is read as no access.
     */
    private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()
    /**
     * Set by onAttach, onRefreshRequested and setBlockScreenEnabled(false), and consumed once by
     * showGeoFences to restore the selection saved in presenterState.
     */
    private var needReload = false
    private var deleteGeoFenceDialog: AlertDialog? = null
    private var deleteGroupDialog: AlertDialog? = null
    private var listener: StringCallback? = null
    /**
     * Mirrors adapter.editable and is passed to every presenter method that opens an editor or a
     * selector.
     */
    private var itemsEnabled = true
    /**
     * Written only by setBlockScreenEnabled, and only while a view exists.
     */
    private var scrollEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = GeoFenceListBinding.inflate(inflater, container, false)
        val context = binding.root.context
        linearLayoutManager = LinearLayoutManager(context)
        itemsAdapter = GroupsAdapter()
        with(binding.recyclerView) {
            // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents
            // change.
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter
            // Any scroll state change, including the start of a drag, closes the soft keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }
        itemsAdapter.listener = object : GroupsAdapter.GroupActionListener {
            override fun onGroupClick(group: GeoFenceGroup, position: Int) {
                hideKeyboard()
                selectGroup(group, position)
            }

            override fun onUnitEdit(item: GeoFence2) {
                hideKeyboard()
                val activity = activity
                // With no activity attached the tap does nothing.
                activity?.let { presenter.onCreateGeoFenceNotification(it, item) }
            }

            override fun onGroupMakeVisible(group: GeoFenceGroup) {
                hideKeyboard()
                presenter.onChangeGroupVisibility(group, false)
            }

            override fun onUnitPositionChanged(item: GeoFence2, newPosition: Int) {
                hideKeyboard()
                selectGeoFence(item, newPosition)
            }

            override fun onGroupEditGeofence(group: GeoFenceGroup) {
                presenter.openEditGroup(this@GeoFenceListFragment, group, itemsEnabled)
            }

            override fun onGroupShowDescription(group: GeoFenceGroup) {
                hideKeyboard()
                val name = group.name
                val description = group.description ?: ""
                val resourceId = group.resourceId
                val id = group.id
                // The description screen gets the access flag of the group's resource, and false
                // when that resource is unknown.
                val hasAccess = resourcesWithAccess[group.resourceId] ?: false
                presenter.openGroupDescription(name, description, resourceId, id, hasAccess, true)
            }

            override fun onUnitRemove(item: GeoFence2) {
                hideKeyboard()
                showDeleteGeoFenceDialog(item)
            }

            override fun onUnitSettings(item: GeoFence2) {
                hideKeyboard()
                presenter.openEditGeoFence(this@GeoFenceListFragment, item, itemsEnabled, true)
            }

            override fun onGroupDelete(group: GeoFenceGroup) {
                hideKeyboard()
                showDeleteGroupDialog(group)
            }

            override fun onGroupCreateNotification(group: GeoFenceGroup) {
                hideKeyboard()
                val activity = activity
                activity?.let { presenter.onCreateGroupNotification(it, group) }
            }

            override fun onUnitShow(item: GeoFence2) {
                hideKeyboard()
                // The third argument is the inverse of the current flag, so each tap toggles the
                // geofence's visibility.
                presenter.onChangeGeoFenceVisibility(item, false, !item.isVisible)
            }

            override fun onUnitItemClick(item: GeoFence2) {
                hideKeyboard()
                presenter.openEditGeoFence(this@GeoFenceListFragment, item, itemsEnabled)
            }

            // Opens the same description screen as the group path, filled from the geofence's
            // fields. The last argument is false here, where the group path passes true.
            override fun onUnitHide(item: GeoFence2) {
                hideKeyboard()
                val name = item.name
                val description = item.description ?: ""
                val resourceId = item.resourceId
                val id = item.id
                val hasAccess = resourcesWithAccess[item.resourceId] ?: false
                presenter.openGroupDescription(name, description, resourceId, id, hasAccess, false)
            }
        }
        // Forwards a position reported by the adapter to the target listener.
        itemsAdapter.countListener = { position ->
            (targetController as? GeoFencesListener)?.onPositionSelected(position)
        }
        // This listener fires on every layout pass. restoreScrollOnLayout acts only on the first
        // one because it clears its flag.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener { restoreScrollOnLayout() }
        return binding.root
    }

    private fun restoreScrollOnLayout() {
        if (initialScrollPending) {
            // Goes through setBlockScreenEnabled, so this only takes effect while the view exists.
            setBlockScreenEnabled(true)
            initialScrollPending = false
        }
    }

    override fun disableItems() {
        itemsAdapter.editable = false
        itemsEnabled = false
    }

    override fun enableItems() {
        itemsAdapter.editable = true
        itemsEnabled = true
    }

    override fun resetResources() {
        // After this, every access lookup in the description handlers yields false until
        // setResourcesWithAccess supplies a new map.
        resourcesWithAccess = emptyMap()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.dismiss()
    }

    override fun onDestroyView(view: View) {
        // Dismisses any open delete prompt so it does not outlive the view it was shown from.
        deleteGeoFenceDialog?.dismiss()
        deleteGroupDialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun setSelectedGeoFence(item: GeoFence2) {
        geoFenceToSelect = item
    }

    override fun createState(): GeoFenceDetailsStateHolder = GeoFenceDetailsStateHolder()

    override fun showError(message: String?) {
        super<MessageView>.showError(message)
    }

    override fun showGeoFences(geoFences: List<GeoFenceGroup>) {
        // The adapter is refilled first, so the positions and row lookups below refer to the new
        // rows.
        setItems(itemsAdapter, geoFences)
        if (needReload) {
            // Restores a saved geofence selection at its saved position. Positions come from the
            // earlier list, so they can point at a different row if the data changed.
            if (presenterState?.item != null && presenterState?.position != null) {
                selectGeoFence(presenterState?.item!!, presenterState?.position!!)
            }
            if (presenterState?.groupItem != null && presenterState?.position != null) {
                geoFences.forEachIndexed { _, group ->
                    if (group.id == presenterState?.groupItem!!.id && group.resourceId == presenterState?.groupItem!!.resourceId) {
                        // A restored group is selected again at its saved position.
                        selectGroup(group, presenterState?.position!!)
                    } else {
                        for (geoFence in group.geoFences) {
                        }
                    }
                }
            }
            // Cleared so the saved selection is re-applied only once per reload trigger.
            needReload = false
        }
        if (geoFenceToSelect != null) {
            // An empty list leaves the queued geofence unselected, and it is still cleared below.
            if (geoFences.isNotEmpty()) {
                var index = -1
                // The geofence's own row among the shown rows: a group's id may equal a geofence's.
                itemsAdapter.items.forEachIndexed { i, row ->
                    val item = row.item as? GeoFence2
                    // forEachIndexed does not stop on a match, so the last matching row wins. For
                    // example, if rows 2 and 7 both match, index ends as 7.
                    if (!row.isGroup && item != null && item.id == geoFenceToSelect!!.id && item.resourceId == geoFenceToSelect!!.resourceId) {
                        index = i
                    }
                }
                // When no row matches, index stays -1 and nothing is selected.
                if (index >= 0) {
                    selectGeoFence(geoFenceToSelect!!, index)
                }
            }
            geoFenceToSelect = null
        }
        (targetController as? GeoFencesListener)?.showGeoFences(geoFences)
    }

    override fun onBackPressed() {
        (targetController as? GeoFencesListener)?.onBackRequested()
    }

    override fun onGeoFenceSelected(item: GeoFence2) {
        (targetController as? GeoFencesListener)?.onGeoFenceSelected(item)
    }

    override fun onFilterChanged(isListEmpty: Boolean) {
        // Whether the filtered list is empty decides whether the presenter listens for geofence
        // updates.
        presenter.setGeoFencesUpdatesListening(isListEmpty)
    }

    override fun onGeoFenceDetails(geoFence: GeoFenceDetails) {
        (targetController as? GeoFencesListener)?.onGeoFenceDetails(geoFence)
    }

    override fun onGroupSelected(item: GeoFenceGroup) {
        (targetController as? GeoFencesListener)?.onGroupSelected(item)
    }

    override fun onGroupItemClick(item: GeoFenceGroup) {}

    override fun onGeoFenceItemClick(item: GeoFence2) {}

    override fun onSortRequested(mode: CameraPosition2?) {
        presenter.openGeoFenceSelector(this, itemsEnabled, mode)
    }

    override fun onRefreshRequested(isAdapterEmpty: Boolean) {
        // Nothing reloads here. The next showGeoFences call uses the flag to reselect the saved
        // item.
        needReload = true
    }

    override fun onPostfixChanged(postfix: String) {
        presenter.setPostfix(postfix)
    }

    override fun filterGeoFences(query: String) {
        // Filtering runs through the adapter's own filter. The query is not stored in this class.
        itemsAdapter.filter.filter(query)
    }

    private fun showDeleteGeoFenceDialog(geoFence: GeoFence2) {
        val activity = activity ?: return
        // The dialog is kept so onDestroyView can dismiss it. Only the positive button calls the
        // presenter, and cancel does nothing.
        deleteGeoFenceDialog = DialogBuilder(activity)
            .setMessage(getString(R.string.question_delete_geofence))
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getString(R.string.delete)) { _, _ -> presenter.onDeleteGeoFence(geoFence) }
            .show()
    }

    private fun showDeleteGroupDialog(geoFenceGroup: GeoFenceGroup) {
        val activity = activity ?: return
        deleteGroupDialog = DialogBuilder(activity)
            .setMessage(getString(R.string.question_delete_group_of_geofences))
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getString(R.string.delete)) { _, _ -> presenter.onDeleteGroup(geoFenceGroup) }
            .show()
    }

    /**
     * The target first resets its groups, then a critical message is shown. This requires the
     * activity to be a MainActivity, and it throws when no activity is attached.
     */
    override fun showVisibilityError() {
        (targetController as? GeoFencesListener)?.resetGroups()
        (activity!! as MainActivity).showCriticalAndThen(
            resources!!.getString(R.string.geofence_update_visibility_error)
        ) {}
    }

    override fun showUpdateError() {
        (activity!! as MainActivity).showCriticalAndThen(
            resources!!.getString(R.string.geofence_update_error)
        ) {}
    }

    /**
     * Reattaching marks a reload, so the next data delivery restores the saved selection.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        needReload = true
    }

    override fun hideDialog() {}

    override fun showShareDialog(postfix: String) = showToast(postfix)

    override fun setCallback(listener: StringCallback?) {
        this.listener = listener
    }

    override fun setBlockScreenEnabled(enabled: Boolean) {
        if (view != null) {
            // Blocking the screen also marks a reload, so the selection is restored once data
            // arrives again.
            if (!enabled) {
                needReload = true
            }
            scrollEnabled = enabled
        }
    }

    override fun setDarkModeEnabled(enabled: Boolean) {
        super<GeoFenceDetailsView>.setDarkModeEnabled(enabled)
    }

    override fun onPageChanged(dx: Int) {}

    override fun getToolbarHost(): GeoFencesPresenter? = geoFencesComponent.getToolbarHost()

    override fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        // The adapter gets its own mutable copy, so changes to checkedStates do not alter
        // resourcesWithAccess.
        itemsAdapter.checkedStates = resourcesWithAccess.toMutableMap()
    }

    /**
     * Clears any group selection and tells the target. It then saves item and position into
     * presenterState, highlights the row and scrolls it to the top. A hidden geofence triggers
     * onBeforeDetails and a visibility change before the details are requested.
     */
    fun selectGeoFence(item: GeoFence2, position: Int) {
        selectedGroup = null
        selectedGeoFence = item
        (targetController as? GeoFencesListener)?.onGeoFenceChosen(item)
        presenterState?.run {
            this.position = position
            this.item = item
            groupItem = null
        }
        itemsAdapter.selectPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        if (!item.isVisible) {
            (targetController as? GeoFencesListener)?.onBeforeDetails()
            presenter.onChangeGeoFenceVisibility(item)
        }
        presenter.onShowGeoFenceDetails(item)
    }

    /**
     * Mirrors selectGeoFence for a group: presenterState keeps the group and clears the geofence.
     * The presenter is told before the scroll, and no details or visibility change are requested.
     */
    fun selectGroup(item: GeoFenceGroup, position: Int) {
        selectedGeoFence = null
        selectedGroup = item
        (targetController as? GeoFencesListener)?.onGroupChosen(item)
        presenterState?.run {
            this.position = position
            this.item = null
            groupItem = item
        }
        itemsAdapter.selectPosition(position)
        presenter.onSelectGeoFence()
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

}
