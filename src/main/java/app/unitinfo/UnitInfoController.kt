/*
 * Turns a unit and the per-section settings into an expandable list. showSections keeps the
 * settings and rebuilds the list. showVehicle rebuilds it from a newer unit with the kept
 * settings. buildSections asks childrenOf for the rows of each section type and drops any section
 * that has no rows. SectionsAdapter flattens the result, listing an open section's rows right
 * after it. Open state lives in the adapter's set keyed by section name: each section's isExpanded
 * seeds it, and toggle changes it, also updating the kept settings and telling the presenter.
 */
package app.unitinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.ViewStateScreen
import app.ui.binding.ItemSectionBinding
import app.ui.binding.ItemSectionChildBinding
import app.ui.binding.ItemSectionParentBinding
import app.ui.binding.UnitInfoBinding
import app.ui.common.ItemClickListener
import app.unitdetails.ViewLifecycle
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.InfoSectionItem
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import model.Unit
import model.VehicleField
import com.jalberix.wialon.domain.entities.UnitDetails
import com.jalberix.wialon.domain.entities.shownValue
import unitinfo.FieldOrderComparator
import unitinfo.ExpandableSectionViewHolder
import unitinfo.Section
import unitinfo.SectionChild
import unitinfo.SectionChildViewHolder
import unitinfo.SectionViewHolder
import unitinfo.SectionsPresenter
import unitinfo.SectionsView
import unitinfo.UnitInfoViewState

/**
 * The Info page of the unit details: the unit's sections (as the user ordered and opened them),
 * each with its values. A long press on a value copies it. The page follows the unit's updates
 * while it is the visible page.
 */
class UnitInfoController(args: Bundle) :
    ViewStateScreen<SectionsView, SectionsPresenter, UnitInfoViewState>(args),
    SectionsView,
    ViewLifecycle {

    /**
     * Packs the values into the Bundle that the primary constructor takes, under the companion's
     * keys.
     */
    constructor(unitId: Long, unitName: String?, isFromMap: Boolean) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putBoolean(KEY_FROM_MAP, isFromMap)
    })

    /**
     * Bundle.getLong gives 0 when the key is missing.
     */
    private val unitId = args.getLong(KEY_UNIT_ID)
    /**
     * Set only between onCreateView and onDestroyView, so showMessage does nothing while there is
     * no view.
     */
    private var binding: UnitInfoBinding? = null
    private val adapter = SectionsAdapter()
    /**
     * The settings from the last showSections call, with open states changed by toggle;
     * showVehicle rebuilds with these.
     */
    private var infoSections: List<InfoSectionItem> = emptyList()

    override fun createPresenter(): SectionsPresenter = component.unitInfoPresenter()

    override fun createViewState(): UnitInfoViewState = UnitInfoViewState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = UnitInfoBinding.inflate(inflater, container, false)
        binding.sectionsRecyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.sectionsRecyclerView.adapter = adapter
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        binding = null
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The unit's details (counters, profile, ...) are fetched from the server again.
        presenter.loadSections(unitId, true)
        // Both onAttach and onStart pass the unit id to presenter.selectSection.
        presenter.selectSection(unitId)
    }

    override fun onStart() {
        presenter.selectSection(unitId)
    }

    override fun onStop() {
        presenter.onBackPressed()
    }

    /**
     * True when this became the visible page: the sections are loaded again.
     */
    override fun setBlockScreenEnabled(enabled: Boolean) {
        // Without a view there is nothing to fill, so nothing is loaded; unlike onAttach, this
        // load passes no refresh flag.
        if (enabled && view != null) {
            presenter.loadSections(unitId)
        }
    }

    override fun showSections(unit: Unit, sections: List<InfoSectionItem>) {
        infoSections = sections
        adapter.setSections(buildSections(unit, sections))
    }

    override fun showVehicle(unit: Unit?) {
        // A null unit leaves the shown list as it is.
        unit ?: return
        adapter.setSections(buildSections(unit, infoSections))
    }

    override fun showMessage(message: String) {
        binding?.hardwareMessage?.let {
            it.text = it.resources.getString(R.string.info_hardware, message)
            it.visibility = View.VISIBLE
        }
    }

    private fun buildSections(unit: Unit, sections: List<InfoSectionItem>): List<Section> {
        // Empty settings fall back to InfoSectionItem.DEFAULTS, so the page shows the default
        // sections rather than nothing.
        val items = sections.ifEmpty { InfoSectionItem.DEFAULTS }
        return items.mapNotNull { item ->
            val children = childrenOf(item.type, unit)
            // A section with no rows is left out, e.g. Position for a unit without a position.
            // Past this check hasChild is always true and value is the first row's value.
            if (children.isEmpty()) return@mapNotNull null
            Section(
                name = item.type,
                hasChild = children.isNotEmpty(),
                child = children.toMutableList(),
                value = if (children.isEmpty()) "" else children.first().value,
                isExpanded = item.isOpen
            )
        }
    }

    private fun childrenOf(type: String, unit: Unit): List<SectionChild> {
        // Without resources every section is empty, so buildSections returns an empty list.
        val res = resources ?: return emptyList()
        // A unit without details reads from an empty UnitDetails, so the sensor, counter and
        // profile branches take its values instead of failing on null.
        val details = unit.details ?: UnitDetails()
        return when (type) {
            SECTION_POSITION -> {
                val position = unit.position ?: return emptyList()
                // Locale.US keeps a decimal point whatever the device locale, with seven decimals,
                // e.g. 47.3769000.
                listOf(
                    SectionChild(res.getString(R.string.info_latitude), String.format(Locale.US, "%.7f", position.latitude), false),
                    SectionChild(res.getString(R.string.info_longitude), String.format(Locale.US, "%.7f", position.longitude), false),
                    SectionChild(res.getString(R.string.info_speed), position.speed.toString(), false),
                    SectionChild(res.getString(R.string.info_course), position.course.toString(), false),
                    SectionChild(res.getString(R.string.info_altitude), position.altitude.toString(), false),
                    SectionChild(
                        res.getString(R.string.info_last_message),
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).apply {
                            // The last-message time is shown in the unit's time zone when it has
                            // one, otherwise in the formatter's default; timeMs is read as
                            // milliseconds.
                            unit.timeZone?.let { timeZone = it }
                        }.format(Date(position.timeMs)),
                        false
                    )
                )
            }
            // A sensor without a position sorts as 0, so it comes before any with a positive
            // position. A parameter missing from details shows the no_data text, and a null name
            // shows as empty.
            SECTION_SENSORS -> details.sensors.sortedBy { it.position ?: 0 }.map { sensor ->
                val value = details.parameters[sensor.parameter]?.let(sensor::shownValue) ?: res.getString(R.string.no_data)
                SectionChild(sensor.name ?: "", value, false)
            }
            SECTION_COUNTERS -> {
                // This is the same value UnitCardState treats as the US system. The mileage is
                // only labelled here, not converted, e.g. 1200 gives "1200 mi".
                val distance = if (unit.measureSystem == 1) "mi" else "km"
                // Each counter row appears only when its value is non-null; when both are null the
                // section is dropped.
                listOfNotNull(
                    details.mileage?.let { SectionChild(res.getString(R.string.info_mileage), "$it $distance", false) },
                    details.engineHours?.let { SectionChild(res.getString(R.string.info_engine_hours), "$it h", false) }
                )
            }
            // Fields are ordered by FieldOrderComparator on their keys and titled from the key,
            // e.g. "engine_model" becomes "Engine model".
            SECTION_PROFILE -> details.profile
                .sortedWith(Comparator { a, b -> FieldOrderComparator.compare(VehicleField(a.first), VehicleField(b.first)) })
                .map { (name, value) -> SectionChild(name.replace('_', ' ').replaceFirstChar { it.uppercase() }, value, false) }
            // The id row also carries the id as a number. Each attached driver adds one row, and
            // there are none when the list is null.
            SECTION_GENERAL -> listOf(
                SectionChild(res.getString(R.string.info_name), unit.name, false),
                SectionChild(res.getString(R.string.info_id), unit.id.toString(), false, unit.id)
            ) + unit.attachedDrivers.orEmpty().map { SectionChild(res.getString(R.string.info_driver), it, false) }
            else -> emptyList()
        }
    }

    /**
     * Unknown types, and any type while resources is null, fall back to the raw type string as the
     * title.
     */
    private fun sectionTitle(section: Section): String {
        val res = resources ?: return section.name
        return when (section.name) {
            SECTION_POSITION -> res.getString(R.string.info_section_position)
            SECTION_GENERAL -> res.getString(R.string.info_section_general)
            SECTION_SENSORS -> res.getString(R.string.info_section_sensors)
            SECTION_COUNTERS -> res.getString(R.string.info_section_counters)
            SECTION_PROFILE -> res.getString(R.string.info_section_profile)
            else -> section.name
        }
    }

    private fun copyValue(title: String, value: String, sectionName: String) {
        // The row's value and title go to copyToClipboard, then the section's name goes to
        // presenter.openUrl.
        copyToClipboard(value, title)
        presenter.openUrl(sectionName)
    }

    /**
     * Section rows, each followed by its children while it is open.
     */
    private inner class SectionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * sections holds what was set; rows is the flattened list that RecyclerView positions
         * index into.
         */
        private var sections: List<Section> = emptyList()
        private var rows: List<Any> = emptyList()

        fun setSections(sections: List<Section>) {
            this.sections = sections
            rebuild()
        }

        /**
         * E.g. sections A (open, rows a1, a2) and B (closed) give [A, a1, a2, B].
         * notifyDataSetChanged redraws everything, since no finer change is tracked.
         */
        private fun rebuild() {
            val list = mutableListOf<Any>()
            for (section in sections) {
                list.add(section)
                if (section.hasChildren() && isOpen(section)) {
                    list.addAll(section.getChildren())
                }
            }
            rows = list
            notifyDataSetChanged()
        }

        /**
         * Keyed by section name, so open states outlive setSections calls that bring new Section
         * objects.
         */
        private val openSections = mutableSetOf<String>()

        private fun isOpen(section: Section): Boolean {
            // A non-null isExpanded on the section overrides the set; a null one leaves the set's
            // answer, which is why toggle clears it.
            section.isExpanded?.let { if (it) openSections.add(section.name) else openSections.remove(section.name) }
            return section.name in openSections
        }

        fun toggle(section: Section, expanded: Boolean) {
            if (expanded) openSections.add(section.name) else openSections.remove(section.name)
            // Clearing it stops this Section object from overwriting the user's choice on the next
            // rebuild.
            section.isExpanded = null
            // The kept settings change too, so a later showVehicle rebuild builds sections with
            // the new state rather than the old one.
            infoSections = infoSections.map { if (it.type == section.name) it.copy(isOpen = expanded) else it }
            presenter.setSectionExpanded(section.name, expanded)
            rebuild()
        }

        override fun getItemCount(): Int = rows.size

        /**
         * A Section with children is expandable, a Section without children is a plain row, and
         * anything else is a child row.
         */
        override fun getItemViewType(position: Int): Int {
            val row = rows[position]
            return when {
                row is Section && row.hasChildren() -> TYPE_PARENT
                row is Section -> TYPE_SECTION
                else -> TYPE_CHILD
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                // The toggle callback finds the section by the identity of its child list. The
                // holder is bound to a copy whose name is the title, but the copy shares the same
                // list.
                TYPE_PARENT -> ExpandableSectionViewHolder(
                    ItemSectionParentBinding.inflate(inflater, parent, false)
                ) { shown, expanded -> sections.firstOrNull { it.child === shown.child }?.let { toggle(it, expanded) } }
                // Clicking a plain section copies its value under its title.
                TYPE_SECTION -> SectionViewHolder(
                    ItemSectionBinding.inflate(inflater, parent, false),
                    object : ItemClickListener<Section> {
                        override fun onItemClick(item: Section, itemView: View, position: Int) {
                            copyValue(sectionTitle(item), item.value, item.name)
                        }
                    })
                else -> SectionChildViewHolder(
                    ItemSectionChildBinding.inflate(inflater, parent, false),
                    object : ItemClickListener<SectionChild> {
                        override fun onItemClick(item: SectionChild, itemView: View, position: Int) {
                            // The owning section is found by equality of its rows; with no match,
                            // an empty section name is passed on.
                            val section = sections.firstOrNull { it.child.contains(item) }
                            copyValue(item.title, item.value, section?.name ?: "")
                        }
                    })
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            when (holder) {
                is ExpandableSectionViewHolder -> {
                    // The expanded state comes from openSections, and the holder gets a copy with
                    // the title in place of the type name.
                    val section = row as Section
                    holder.setExpandedState(section.name in openSections)
                    holder.bind(Section(sectionTitle(section), section.hasChild, section.child, section.value, section.isExpanded), position)
                }
                is SectionViewHolder -> {
                    val section = row as Section
                    // The plain row's copy is built without isExpanded.
                    holder.bind(Section(sectionTitle(section), section.hasChild, section.child, section.value), position)
                }
                is SectionChildViewHolder -> holder.bind(row as SectionChild, position)
            }
        }
    }

    companion object {
        const val TAG = "UnitInfoController"
        private const val KEY_UNIT_ID = "UnitId"
        private const val KEY_UNIT_NAME = "UnitName"
        private const val KEY_FROM_MAP = "IsFromMap"
        /**
         * Compared with InfoSectionItem.type in childrenOf and sectionTitle; a type that matches
         * none gives no rows and is dropped.
         */
        private const val SECTION_POSITION = "position"
        private const val SECTION_GENERAL = "general"
        private const val SECTION_SENSORS = "sensors"
        private const val SECTION_COUNTERS = "counters"
        private const val SECTION_PROFILE = "profile"
        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val TYPE_PARENT = 0
        private const val TYPE_SECTION = 1
        private const val TYPE_CHILD = 2
    }
}
