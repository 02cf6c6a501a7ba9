/*
 * Runs the screen that creates, edits or copies a geofence: a map fills the screen, and a
 * draggable bottom sheet holds rows for name, description, zoom range, color, groups and
 * notifications. The presenter feeds it through view callbacks (details, groups, address, distance
 * unit). Child screens for name, description and zoom range report back through listener methods,
 * which update the local fields and the save button. A child router hosts the map controller,
 * whose camera, location and layout callbacks drive address lookup, map padding and the save
 * button. saveGeoFence chooses copy, update or create from editedGeoFence and the copying flag,
 * and the presenter's result callbacks hand the geofence to the target controller and pop this
 * screen.
 */
package app.geofence

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import appstate.AppState
import base.BaseViewStateScreen
import app.alert.StatusView

import ch.twotrack.twotrackgpstracking.R

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView

import databinding.GeoFenceEditBinding
import databinding.GeoFenceGroupItemBinding
import mapcamera.CameraPosition2
import geofences.GeoFencesBaseFragment as GeoFencesScreen
import app.map.BaseMapController
import app.map.OnCameraChangeListener
import app.map.OnLocationChangeListener
import app.map.OnMapReadyListener
import model.GeoFence2
import support.GeoFenceNameScreen
import app.views.MarginChangeListener
import utils.ViewUtils
import views.OnCheckableClickListener

import kotlin.math.roundToLong

open class GeoFenceEditController : BaseViewStateScreen<GeoFenceEditView, GeoFenceDetailsPresenter, DescriptionScreenState>, GeoFenceEditView, GeoFenceNameScreen.Listener, TimePickerDialog.Listener, OnMapReadyListener, DescriptionFragment.DescriptionHost {

    /**
     * The geofence being edited or copied; null means a new geofence is being created, which
     * several branches below test for.
     */
    val geoFence: GeoFence2?
    private var readOnly: Boolean = false
    private var canCrudNotification: Boolean = false
    private var cameraMoved: Boolean = false
    private var sheetClosed: Boolean = true
    /**
     * True once the description was set by the user or an existing geofence was shown; while
     * false, every camera move asks the presenter for the address at the map center.
     */
    private var modified: Boolean = false
    /**
     * Details of the existing geofence, delivered by setGeoFenceDetails; the copy and update
     * branches of saveGeoFence only run once this is set.
     */
    private var editedGeoFence: GeoFenceDetails? = null
    /**
     * Kept even while the view is gone, so onCreateView can restore the save button's visibility
     * from it.
     */
    private var saveEnabled: Boolean = false
    private var mapBounds: CameraPosition2? = null
    private var copying: Boolean = false
    private var showUnits: Boolean = false
    /**
     * 0 and 3 keep circle radii in meters, and any other value converts them to feet in
     * buildGeoFencePoint.
     */
    private var distanceUnit: Int = 0

    private lateinit var binding: GeoFenceEditBinding
    private lateinit var unitMapController: BaseMapController
    private var groups: List<GeoFencesGroup>? = null
    private val groupsAdapter: GroupsAdapter = GroupsAdapter()
    /**
     * Ids of the groups ticked for this geofence; updateGroups rebuilds it from group membership,
     * and the checkboxes add and remove ids.
     */
    private var selectedGroupIds: MutableList<Long> = mutableListOf()
    /**
     * Holds the toolbar title while the group picker shows its own title, so the title can be put
     * back on close.
     */
    private var title: String = ""

    private var name: String = ""
    private var description: String = ""
    /**
     * Default visible zoom range 1 to 19, used for new geofences and whenever the details leave a
     * bound null.
     */
    private var minZoom = 1
    private var maxZoom = 19


    constructor(
        parent: GeoFencesScreen<*, *, *>?,
        geoFence: GeoFence2?,
        canCrudNotification: Boolean,
        readOnly: Boolean,
        mapBounds: CameraPosition2?,
        copying: Boolean,
        showUnits: Boolean
    ) : super() {
        this.geoFence = geoFence
        this.readOnly = readOnly
        this.canCrudNotification = canCrudNotification
        this.mapBounds = mapBounds
        this.copying = copying
        this.showUnits = showUnits

        targetController = parent
        geoFence?.let {
            name = it.name
            description = it.description ?: ""
        }
        // Only the geofence, the notification flag and the copy flag go into args, so the Bundle
        // constructor can rebuild them. readOnly, showUnits and mapBounds come back as false or
        // null after a restore.
        args.putParcelable(KEY_GEO_FENCE, geoFence)
        args.putBoolean(KEY_CAN_CRUD_NOTIFICATION, canCrudNotification)
        args.putBoolean(KEY_COPYING, copying)
    }

    /**
     * Restores from args after process death; fields not stored in args keep their declared
     * defaults.
     */
    constructor(args: Bundle) : super(args) {
        geoFence = args.getParcelable(KEY_GEO_FENCE)
        canCrudNotification = args.getBoolean(KEY_CAN_CRUD_NOTIFICATION)
        copying = args.getBoolean(KEY_COPYING)
        geoFence?.let {
            name = it.name
            description = it.description ?: ""
        }
    }


    override fun createComponent(): GeoFenceEditComponent = getAppComponent().geoFenceEditComponent()

    override fun createViewState(): DescriptionScreenState = DescriptionScreenState()

    /**
     * Saving stays enabled once set; otherwise it turns on only if the new name differs. For
     * example, with name "A", a return of "A" changes nothing and a return of "B" enables saving.
     */
    override fun onNameChanged(currentName: String) {
        view ?: return

        setSaveEnabled(saveEnabled || currentName != name)

        name = currentName
        binding.nameTextView.setSubtitle(currentName)
    }

    /**
     * A blank description is shown as the "none" label but stored as typed; setting modified stops
     * later camera moves from overwriting it with a looked-up address.
     */
    override fun onDescriptionChanged(currentDescription: String) {
        view ?: return

        var value = currentDescription
        if (currentDescription.isBlank()) {
            val res = resources
            value = if (res != null) {
                res.getString(R.string.none) ?: ""
            } else {
                ""
            }
        }
        binding.descriptionTextView.setSubtitle(value)

        description = currentDescription

        modified = true
    }

    /**
     * The looked-up address fills the description without setting modified, so each further camera
     * move can replace it until the user edits the description.
     */
    override fun showAddress(address: String) {
        view ?: return

        binding.descriptionTextView.setSubtitle(address)
        description = address
    }

    /**
     * Stores the range and shows it as "min-max", for example 3 and 17 give "3-17".
     */
    private fun updateZoomRange(minZoom: Int, maxZoom: Int, view: TitleSubtitleView?) {
        this.minZoom = minZoom
        this.maxZoom = maxZoom
        view?.setSubtitle("$minZoom-$maxZoom")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = GeoFenceEditBinding.inflate(inflater, container, false)
        binding.groupsRecycler.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = groupsAdapter
            // Any scroll of the group list closes the soft keyboard after a delay.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardDelayed()
                }
            })
        }

        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.saveButton.setOnClickListener { saveGeoFence() }
        // The button is shown only when saving was enabled before the view was rebuilt.
        ViewUtils.setVisible(saveEnabled, binding.saveButton)

        // Whenever the bottom panel changes bounds, the map gets bottom padding equal to the panel
        // height so its center sits above the panel; the circle overlay gets the same padding for
        // new or circle geofences.
        binding.bottomPanel.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                val mapBottomPadding = bottom - top
                unitMapController.applyMapPadding(0, 0, 0, mapBottomPadding, true)

                val geoFenceType = geoFence?.type
                if (geoFence == null || geoFenceType == 3) {
                    binding.circleGeofence.setPadding(0, 0, 0, mapBottomPadding)
                }
            }
        }

        // Scrolls the sheet contents back to the top each time the sheet closes.
        binding.slidingLayout.setMerginChangeListener(object : MarginChangeListener {
            override fun onMarginChanged(offset: Int, anchorPoint: SlidingUpLayout.State?) {
                if (anchorPoint == SlidingUpLayout.State.Closed) {
                    sheetClosed = true
                    binding.scroll.fullScroll(View.FOCUS_UP)
                } else {
                    sheetClosed = false
                }
            }
        })

        binding.colorSelector.setOnColorChangedListener(object : IndexListener {
            override fun onIndexChanged(index: Int) {
                val geoFenceColor = binding.colorSelector.currentColor
                // Enables saving when the chosen index differs from the selector's current color,
                // and always recolors the circle overlay.
                if (geoFenceColor == null || index != geoFenceColor) {
                    setSaveEnabled(true)
                }

                binding.circleGeofence.setColor(index)
            }
        })

        // A new geofence starts blue with the full 1 to 19 zoom range.
        if (geoFence == null) {
            val defaultColor = ViewUtils.getColor(binding.root.context, R.color.color_selector_blue)
            binding.colorSelector.selectColor(defaultColor)

            updateZoomRange(1, 19, binding.zoomTextView)
        }

        binding.slidingLayout.setDraggableView(binding.slidingContent)
        // Closed height is twice the title-subtitle row height minus 20 dp, so the name row and
        // part of the next stay visible.
        binding.slidingLayout.setMinClosedHeight(activity!!.resources.getDimension(R.dimen.title_subtitle_view_height).toInt() * 2 - ViewUtils.dpToPx(20f))
        binding.slidingLayout.setOpenedStatePercent(0.4f)
        binding.slidingLayout.setUnusedState(SlidingUpLayout.State.FullyOpened)

        // Posted so the closed state is applied after the sliding layout has been measured.
        binding.root.post { binding.slidingLayout.setInitialState(SlidingUpLayout.State.Closed) }

        geoFence?.let { geoFence ->
            binding.toolbar.title = geoFence.name
            binding.nameTextView.setSubtitle(geoFence.name)

            val geoFenceDescription = geoFence.description
            if (!geoFenceDescription.isNullOrBlank()) {
                binding.descriptionTextView.setSubtitle(geoFenceDescription)
            } else {
                val res = resources
                val label =
                    if (res != null) res.getString(R.string.none) ?: "" else ""
                binding.descriptionTextView.setSubtitle(label)
            }

            // The circle overlay is shown only for circle geofences; for other types the map's
            // center marker is used.
            val isCircle = geoFence.type == 3
            ViewUtils.setVisible(isCircle, binding.circleGeofence)

            modified = true
        }

        binding.zoomTextView.setSubtitleImage(R.drawable.ic_edit_gray_12dp)
        binding.zoomTextView.setOnClickListener { requestZoomRange() }

        binding.groupTextView.setOnClickListener { showGroupsPicker(true) }
        binding.nameTextView.setOnClickListener { openNameEditor() }
        binding.descriptionTextView.setOnClickListener { openDetailsEditor() }

        // Hidden when notifications can't be managed or a search is active; the click handler also
        // checks the flag.
        if (!canCrudNotification || AppState.instance.isSearchActive) ViewUtils.hide(binding.notificationTextView)

        binding.notificationTextView.setOnClickListener {
            val activity = activity
            if (canCrudNotification && activity != null) {
                val unboxGeoFence = geoFence
                // A new geofence is saved first with close set, and onGeoFenceCreated then opens
                // notifications for the created geofence.
                if (unboxGeoFence == null)
                    saveGeoFence(true)
                else
                    presenter.openNotifications(activity, unboxGeoFence)
            }
        }

        // setPopsLastView(false) keeps the map controller as root so the router never pops it.
        val childRouter = getChildRouter(binding.mapContainer)
            .setPopsLastView(false)
        // The map controller is added only once; after view recreation the existing one is found
        // by its tag.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(
                    BaseMapController(
                        false,
                        true,
                        showUnits
                    )
                ).tag("UnitMapController")
            )
        }

        unitMapController = childRouter.getControllerWithTag("UnitMapController") as BaseMapController
        childRouter.rebindIfNeeded()
        unitMapController.setOnMapReadyListener(this)
        unitMapController.setGeoFenceEditMode(true)

        unitMapController.setOnCameraChangeListener(object : OnCameraChangeListener {
            override fun onCameraChanged(
                lat: Double,
                lon: Double,
                zoom: Float,
                rotation: Float
            ) {
                // Address lookup runs only while no description has been given.
                if (!modified) {
                    presenter.resolveAddressAt(lat, lon)
                }

                geoFence?.let {
                    val centerY = it.centerY
                    val centerX = it.centerX
                    if (centerY != null && centerX != null) {
                        val currentCenter = Location("").apply {
                            latitude = lat
                            longitude = lon
                        }
                        val geoFenceCenter = Location("").apply {
                            latitude = centerY
                            longitude = centerX
                        }
                        // The distance is measured on the earth's surface in meters and rounded,
                        // e.g. 150 m enables saving while 80 m only clears cameraMoved and leaves
                        // saveEnabled as it was.
                        val distance = currentCenter.distanceTo(geoFenceCenter).roundToLong()
                        // only a move of more than 100 m from the geofence center counts
                        if (distance > 100L) {
                            setSaveEnabled(true)
                            setCameraMoved(true)
                        } else {
                            setCameraMoved(false)
                        }
                    }
                }
            }
        })

        unitMapController.setOnLocationChangeListener(object : OnLocationChangeListener {
            override fun onLocationChange(lat: Double, lon: Double, viewGeoFenceOnCurrentLocation: Int) {
                setCameraMoved(true)
            }
        })

        binding.groupTextView.selectedGeoGroupsCounterTextView.visibility = View.VISIBLE

        // Moves the root within the system bars by using their insets as top and bottom margins,
        // and consumes them so children don't apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = insets.systemWindowInsetBottom
            params.topMargin = insets.systemWindowInsetTop

            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    override fun onAttach(view: View) {
        // Details are requested on every attach, also for a new geofence, where the resource id is
        // null.
        presenter.setResourceId(geoFence?.resourceId)

        if (geoFence != null && name.isEmpty()) {
            super.onAttach(view)
        }
        presenter.loadDetails(geoFence?.resourceId)
    }

    /**
     * Stores the flag first so it survives while there is no view; a new geofence always shows the
     * button.
     */
    private fun setSaveEnabled(enabled: Boolean) {
        saveEnabled = enabled
        view ?: return

        ViewUtils.setVisible(enabled || geoFence == null, binding.saveButton)
    }

    fun setCameraMoved(bool: Boolean) {
        cameraMoved = bool
    }

    /**
     * Called when the name editor is cancelled; an empty name means a new geofence never got a
     * name, so this screen is closed too.
     */
    override fun cancel() {
        if (name.isEmpty()) {
            router.popController(this)
        }
    }

    override fun onViewStateInstanceRestored(unit: Boolean) {
        geoFence?.let {
            presenter.displayGeoFence(it)
        }
        setBlockScreenEnabled(true)
    }

    /**
     * For a new geofence with no name yet, the name editor opens right away, and cancelling it
     * leaves this screen through cancel.
     */
    override fun onNewViewStateInstance() {
        geoFence?.let {
            presenter.displayGeoFence(it)
        }
        if (geoFence == null && name.isEmpty()) {
            openNameEditor()
        }
        setBlockScreenEnabled(true)
    }

    /**
     * With unit false a success message is shown first and the geofence is handed back once it is
     * dismissed; with unit true this happens at once.
     */
    override fun onGeoFenceUpdated(geoFence: GeoFence2, unit: Boolean) {
        if (!unit) {
            val mainActivity = activity!! as MainActivity
            val message = resources!!.getString(R.string.successfully_updated)
            mainActivity.showSuccessAndThen(message) {
                (targetController as? GeoFencesScreen<*, *, *>)?.returnGeoFence(geoFence)
                router.popController(this)
            }
        } else {
            (targetController as? GeoFencesScreen<*, *, *>)?.returnGeoFence(geoFence)
            router.popController(this)
        }
    }

    override fun onUpdateResult(isSuccess: Boolean) {
        if (!isSuccess) {
            val mainActivity = activity!! as MainActivity
            val message = resources!!.getString(R.string.geofence_update_error)
            mainActivity.showCriticalAndThen(message) {}
        } else {
            router.popController(this)
        }
    }

    /**
     * close is true when the save came from the notification row; then notifications open straight
     * after the geofence is handed back. readOnly stops the hand-back in both paths.
     */
    override fun onGeoFenceCreated(geoFence: GeoFence2, close: Boolean) {
        activity?.let { it as? MainActivity }?.let { mainActivity ->
            val resources = mainActivity.resources ?: return

            if (!close) {
                mainActivity.showSuccessAndThen(resources.getString(R.string.successfully_created)) {
                    if (!readOnly) (targetController as? GeoFencesScreen<*, *, *>)?.returnGeoFence(geoFence)
                    router.popController(this)
                }
            } else {
                if (!readOnly) (targetController as? GeoFencesScreen<*, *, *>)?.returnGeoFence(geoFence)
                presenter.openNotifications(mainActivity, geoFence)
                router.popController(this)
            }
        }

    }

    override fun onCopyError() {
        activity?.let { a ->
            (a as MainActivity).showCriticalAndThen(
                a.resources.getString(R.string.geofence_copy_error)
            ) {}
        }
    }

    fun setSheetClosed(b: Boolean) {
        sheetClosed = b
    }

    /**
     * Toggles between the group list (true) and the sheet's scroll content (false), and switches
     * the toolbar back button and save button between picker and editor roles.
     */
    private fun showGroupsPicker(b: Boolean) {
        view ?: return

        with(binding) {
            groupsRecycler.visibility = if (b) View.VISIBLE else View.GONE
            scroll.visibility = if (!b) View.VISIBLE else View.GONE

            if (b) {
                // Snapshot of the selection when the picker opens; back restores it, undoing ticks
                // made in the picker, while the save button keeps them.
                val selectedGroupIdsCopy = selectedGroupIds.toList()
                if (selectedGroupIds.isNotEmpty()) {
                    toolbar.setNavigationOnClickListener {
                        groupsAdapter.updateGroups(groups ?: emptyList())
                        selectedGroupIds = selectedGroupIdsCopy.toMutableList()
                        showGroupsPicker(false)
                    }
                } else {
                    toolbar.setNavigationOnClickListener {
                        groupsAdapter.updateGroups(groups ?: emptyList())
                        selectedGroupIds.clear()
                        showGroupsPicker(false)
                    }
                }

                counterTextView.visibility = if (selectedGroupIds.isEmpty()) View.GONE else View.VISIBLE
                counterTextView.text = selectedGroupIds.size.toString()

                // In picker mode the save button only confirms the selection and returns to the
                // editor; it does not save.
                saveButton.setOnClickListener { resetGroupsView() }
                title = toolbar.title?.toString() ?: ""
                toolbar.title = activity!!.getString(R.string.select_groups)
            } else {
                toolbar.title = title
                counterTextView.visibility = View.GONE

                groupTextView.selectedGeoGroupsCounterTextView.text = "${selectedGroupIds.size}"
                toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
                saveButton.setOnClickListener { saveGeoFence() }
            }
        }
    }

    /**
     * Reloading the adapter also resets selectedGroupIds from each group's geofence ids.
     */
    override fun setGroups(grps: List<GeoFencesGroup>) {
        groups = grps
        groupsAdapter.updateGroups(grps)
        updateGroupsText()
    }

    override fun setDistanceUnit(distanceUnit: Int) {
        this.distanceUnit = distanceUnit
    }

    override fun onGeoFenceSaved(geoFence: GeoFence2) {
        (targetController as? GeoFencesScreen<*, *, *>)?.returnGeoFence(geoFence)
        router.popController(this)
    }

    private fun openNameEditor() {
        router.pushController(
            RouterTransaction.with(GeoFenceNameScreen(name, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun openDetailsEditor() {
        router.pushController(
            RouterTransaction.with(DescriptionFragment(name, description, this, true))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun requestZoomRange() {
        presenter.selectZoomRange(minZoom, maxZoom, this)
    }

    private fun resetGroupsView() {
        updateGroupsText()
        showGroupsPicker(false)
    }

    /**
     * Shows the selected count and the names of the selected groups, sorted and joined with ", ",
     * e.g. ids of groups "B" and "A" give "A, B"; with no groups the row is hidden and the picker
     * is closed.
     */
    private fun updateGroupsText() {
        view ?: return

        with(binding) {
            groupTextView.visibility = if (groups.isNullOrEmpty()) View.GONE else View.VISIBLE
            groupTextView.selectedGeoGroupsCounterTextView.text = "${selectedGroupIds.size}"

            if (counterTextView.visibility == View.VISIBLE)
                counterTextView.text = "${selectedGroupIds.size}"

            if (selectedGroupIds.isNotEmpty()) {
                val text = groups
                    ?.filter { group -> selectedGroupIds.any { selectedId -> selectedId == group.geoFencesGroupId } }
                    ?.sortedBy { it.name }
                    ?.joinToString(", ") { it.name }

                groupTextView.setSubtitle(text ?: "")
            } else {
                groupTextView.setSubtitle(activity!!.getString(R.string.not_selected))
            }

            if (groups == null || groups!!.isEmpty()) {
                showGroupsPicker(false)
            }
        }
    }

    /**
     * Circle geofences are framed using the overlay's minimum padding so the whole circle fits
     * inside it; other types use a fixed 36 dp padding. Nothing moves if any bound is null.
     */
    private fun zoomToGeoFence(geoFence: GeoFence2) {
        view ?: return

        // type 3 is a circle geofence
        if (this.geoFence == null || this.geoFence.type == 3) {
            binding.circleGeofence.setPadding(0, 0, 0, binding.bottomPanel.bottom - binding.bottomPanel.top)
        }

        val minX = geoFence.minX
        val minY = geoFence.minY
        val maxX = geoFence.maxX
        val maxY = geoFence.maxY
        if (minX != null && minY != null && maxX != null && maxY != null) {
            if (geoFence.type != 3) {
                unitMapController.zoomToBounds(
                    minX,
                    minY,
                    maxX,
                    maxY,
                    ViewUtils.dpToPx(36f)
                )
            } else {
                unitMapController.zoomToBounds(
                    minX,
                    minY,
                    maxX,
                    maxY,
                    binding.circleGeofence.minPadding
                )
            }
        }
    }

    /**
     * Null zoom bounds fall back to 1 and 19. color must be present, since it is forced non-null
     * here.
     */
    override fun setGeoFenceDetails(geoFence: GeoFenceDetails) {
        view ?: return

        this.editedGeoFence = geoFence

        geoFence.run {
            val requestedMinZoom = minVisibleZoom ?: 1
            val requestedMaxZoom = maxVisibleZoom ?: 19

            updateZoomRange(requestedMinZoom, requestedMaxZoom, binding.zoomTextView)

            // Setting the alpha byte to FF makes the color fully opaque, e.g. 0x0033AAFF becomes
            // 0xFF33AAFF.
            val opaqueColor = color!! or 0xFF000000.toInt()
            binding.colorSelector.selectColor(opaqueColor)

            if (this@GeoFenceEditController.geoFence?.type == 3) {
                binding.circleGeofence.setColor(color!!)
            }

            groupsForThisGeofence?.let { groups ->
                setGroups(groups)
            }
        }
    }

    /**
     * Zooms to the geofence first and then applies mapBounds if given, so the passed camera
     * position wins over the geofence bounds.
     */
    override fun onMapReady() {
        view ?: return

        unitMapController.setMapGesturesEnabled(true)
        unitMapController.setCenterMarkerVisible(true)
        unitMapController.setUnitsVisible(false)
        unitMapController.setMapPadding(
            0,
            0,
            0,
            binding.bottomPanel.bottom - binding.bottomPanel.top
        )
        geoFence?.let { zoomToGeoFence(it) }
        mapBounds?.let { unitMapController.moveCamera(it) }
    }

    /**
     * Returns only the groups whose membership changes: those losing this geofence because they
     * were unticked, and those gaining it because they were ticked. It reassigns geoFencesIds on
     * the group objects held in groups, so the shared list reflects the change afterwards.
     */
    private fun buildUpdatedGroups(): MutableList<GeoFencesGroup> {
        val updatedGroups: MutableList<GeoFencesGroup> = mutableListOf()

        groups?.forEach { group ->
            val oldGroupId = group.geoFencesIds?.find { it == geoFence?.id }

            if (oldGroupId != null && selectedGroupIds.find { it == group.geoFencesGroupId } == null) {
                group.geoFencesIds = group.geoFencesIds
                    ?.toMutableList()
                    ?.apply { remove(geoFence?.id) }

                updatedGroups.add(group)
            }

            val newGroupId = group.geoFencesIds?.find { it == geoFence?.id }

            if (newGroupId == null && selectedGroupIds.find { it == group.geoFencesGroupId } != null) {
                group.geoFencesIds = group.geoFencesIds
                    ?.toMutableList()
                    ?.apply { add(geoFence?.id ?: -1L) }

                updatedGroups.add(group)
            }
        }

        return updatedGroups
    }

    /**
     * Gives a center and radius only for new or circle geofences, taken from the circle overlay's
     * center and edge points on screen; returns null for other types or when either point can't be
     * placed on the map.
     */
    private fun buildGeoFencePoint(): GeoFencePoint? {
        view ?: return null

        val geoFenceTypeCircle = geoFence?.type == 3
        if (geoFence != null && !geoFenceTypeCircle)
            return null

        val center = binding.circleGeofence.centerPoint
        val edge = binding.circleGeofence.circlePoint

        val centerLatLng =
            unitMapController.screenToLatLng(
                center.x,
                center.y.toInt()
            )
        val edgeLatLng =
            unitMapController.screenToLatLng(
                edge.x,
                edge.y.toInt()
            )

        if (centerLatLng == null || edgeLatLng == null)
            return null

        val centerLocation = Location("").apply {
            latitude = centerLatLng.latitude
            longitude = centerLatLng.longitude
        }

        val edgeLocation = Location("").apply {
            latitude = edgeLatLng.latitude
            longitude = edgeLatLng.longitude
        }

        // Metric units keep the radius in meters; the rest convert to feet, e.g. 100 m becomes
        // 328.084 and is rounded to 328.
        val distInMeters: Float = centerLocation.distanceTo(edgeLocation).run { toFloat() }
        // other distance units take the radius in feet
        val radius = when {
            distanceUnit == 0 || distanceUnit == 3 -> distInMeters
            else -> distInMeters * 3.28084f
        }


        // Longitude comes first, as the x coordinate, then latitude.
        return GeoFencePoint(
            centerLatLng.longitude,
            centerLatLng.latitude,
            radius.roundToLong()
        )
    }

    private fun createGeoFence(close: Boolean) {
        view ?: return

        // Creation stops without feedback if the circle can't be read from the map.
        val geoFencePoint = buildGeoFencePoint() ?: return

        presenter.createGeoFence(
            name,
            description,
            minZoom,
            maxZoom,
            binding.colorSelector.currentColor,
            geoFencePoint,
            close,
            buildUpdatedGroups()
        )
    }

    /**
     * Copies when details are loaded and copying is set, updates when details are loaded, and
     * creates when there is no geofence; an existing geofence whose details haven't arrived yet is
     * not saved.
     */
    private fun saveGeoFence(close: Boolean = false) {
        view ?: return

        val geoFenceDetails = editedGeoFence
        if (geoFenceDetails != null && copying) {
            geoFenceDetails.apply {
                // An unchanged name gets the copy suffix so the copy can be told apart, e.g.
                // "Depot" becomes "Depot" followed by the localized suffix; a renamed copy keeps
                // the new name.
                val newName = if (geoFenceDetails.name == this@GeoFenceEditController.name) {
                    "${this@GeoFenceEditController.name} ${getString(R.string.copy_postfix)}"
                } else {
                    this@GeoFenceEditController.name
                }

                name = newName
                color = binding.colorSelector.currentColor ?: color
                area = area
                minVisibleZoom = this@GeoFenceEditController.minZoom
                maxVisibleZoom = this@GeoFenceEditController.maxZoom
                perimeter = perimeter
                description = this@GeoFenceEditController.description
                groupsForThisGeofence = buildUpdatedGroups()

                val geoFencePoint = buildGeoFencePoint()

                // A copied circle takes the overlay's current center as its only point and the
                // radius as wParam, so moving the map moves the copy.
                if (type == 3 && geoFencePoint != null) {
                    this.points = ArrayList<GeoFencePoint?>().apply { add(geoFencePoint) }
                    this.wParam = geoFencePoint.radius
                }
            }

            presenter.copyGeoFence(geoFenceDetails)
        } else if (geoFenceDetails != null) {
            val geoFencePoint = buildGeoFencePoint()

            // For circles the radius read from the overlay replaces wParam before the update is
            // sent.
            if (editedGeoFence!!.type == 3 && geoFencePoint != null) {
                editedGeoFence!!.wParam = geoFencePoint.radius
            }

            presenter.updateGeoFence(
                editedGeoFence!!,
                name,
                description,
                minZoom,
                maxZoom,
                geoFence!!.type!!,
                geoFence.icon,
                binding.colorSelector.currentColor,
                geoFencePoint,
                close,
                buildUpdatedGroups()
            )
            presenter.logEvent("path_geofences_edit")
        } else if (geoFence == null) {
            createGeoFence(close)
            presenter.logEvent("geofence_create")
        }
    }

    /**
     * Forwards the flag only when the map child router's top controller is a StatusView; otherwise
     * nothing happens.
     */
    override fun setBlockScreenEnabled(isVisible: Boolean) {
        if (view != null) {
            val childRouter = getChildRouter(binding.mapContainer)
            if (childRouter.backstack.isNotEmpty()
                && childRouter.backstack.last().controller is StatusView
            ) {
                (childRouter.backstack.last().controller as StatusView).setBlockScreenEnabled(isVisible)
            }
        }
    }

    override fun onZoomRangeSelected(selectedMinZoom: Int, selectedMaxZoom: Int) {
        view ?: return

        // Enables saving when the zoom range changed, and refreshes the button visibility after
        // returning from the zoom screen.
        setSaveEnabled(saveEnabled || selectedMinZoom != minZoom || selectedMaxZoom != maxZoom)
        updateZoomRange(selectedMinZoom, selectedMaxZoom, binding.zoomTextView)
    }

    /**
     * Lists all groups sorted by name with a checkbox each; checkbox state lives in
     * selectedGroupIds rather than in the items.
     */
    open inner class GroupsAdapter : RecyclerView.Adapter<GroupsAdapter.GroupViewHolder>() {
        private val items: MutableList<GeoFencesGroup> = mutableListOf()
        private var visibleGroups: List<GeoFencesGroup> = emptyList()
        private val selectionListener = GroupSelectionListener()

        override fun getItemCount(): Int = visibleGroups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val binding = GeoFenceGroupItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return GroupViewHolder(binding)
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            holder.bind(visibleGroups[position])
        }

        /**
         * Sorts by name and marks as selected every group whose geofence ids contain this
         * geofence's id, replacing any earlier selection.
         */
        fun updateGroups(groups: List<GeoFencesGroup>) {
            val newGroups = groups.sortedBy { it.name }
            items.clear()

            val checkedGroups = newGroups.filter {
                it.geoFencesIds?.find { fenceId -> fenceId == geoFence?.id } != null
            }

            selectedGroupIds = checkedGroups.map { it.geoFencesGroupId }.toMutableList()

            items.addAll(newGroups)
            visibleGroups = newGroups

            notifyDataSetChanged()
        }

        inner class GroupSelectionListener {
            /**
             * Position is the adapter position, which indexes visibleGroups; the id list is
             * updated even without a view, and only the counter needs one.
             */
            fun onGroupChecked(position: Int, newIsChecked: Boolean) {
                val group = visibleGroups[position]

                if (newIsChecked) {
                    selectedGroupIds.add(group.geoFencesGroupId)
                } else {
                    selectedGroupIds.remove(group.geoFencesGroupId)
                }

                view ?: return

                with(binding.counterTextView) {
                    visibility = if (selectedGroupIds.isNotEmpty()) View.VISIBLE else View.GONE
                    text = selectedGroupIds.size.toString()
                }
            }
        }

        inner class GroupViewHolder(itemBinding: GeoFenceGroupItemBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            lateinit var item: GeoFencesGroup
            private val itemBinding: GeoFenceGroupItemBinding

            init {
                this.itemBinding = itemBinding
                this.itemBinding.checkBox.setOnCheckableClickListener(GroupCheckableClickListener())
            }

            fun bind(item: GeoFencesGroup) {
                this.item = item
                itemBinding.nameTextView.text = item.name
                // Checked state is set on every bind, so recycled rows don't keep an old check.
                itemBinding.checkBox.isChecked =
                    selectedGroupIds.contains(item.geoFencesGroupId)
            }

            private inner class GroupCheckableClickListener :
                OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, newIsChecked: Boolean) {
                    selectionListener.onGroupChecked(adapterPosition, newIsChecked)
                }
            }
        }
    }


    companion object {
        private const val KEY_CAN_CRUD_NOTIFICATION = ".can_crud_notification"
        private const val KEY_GEO_FENCE = ".geo_fence"
        private const val KEY_COPYING = ".copying"
    }
}
