/*
 * Shows one unit's event history as a vertical list of events, with a horizontal, snapping
 * calendar of day offsets above it. The presenter loads events for a day offset. updateEvents
 * replaces the whole list, and addEvents merges pages requested by picking a date or by reaching
 * the top or bottom edge of the list. The events list, the three day offsets and the loading flags
 * are shared by the scroll listeners, the click handlers and the presenter callbacks. Tapping an
 * item asks the target controller, as a TrackDrawer, to draw its track. The pending position
 * fields then let onGlobalLayout re-center that item after layout, and onGlobalLayout also reports
 * the first row's height to the activity.
 */
package app.unit.history

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView
import app.alert.ViewStateScreen
import app.alert.dispatchEvent
import app.alert.AlertEvent
import app.unitdetails.ViewLifecycle
import app.ui.binding.UnitHistoryBinding
import com.bluelinelabs.conductor.Controller as BaseController
import app.ui.common.ItemClickListener
import app.ui.common.OnItemLongClickListener
import app.ui.common.hide
import app.ui.common.px
import app.ui.common.setVisible
import app.ui.common.show
import app.event.EventType
import app.event.EventType.EVENT_DIVIDER
import app.event.EventType.FUELING
import app.event.EventType.PARKING
import app.event.EventType.SPEEDING
import app.event.EventType.THEFT
import app.event.EventType.TOTAL
import app.event.EventType.TOTAL_IGNITION
import app.event.EventType.TOTAL_REGISTERED_EVENT
import app.event.EventType.TRIP
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * T must be a Conductor Controller that also implements TrackDrawer; the first constructor makes
 * it the targetController, which receives the tracks to draw.
 */
class UnitHistoryController<T> : ViewStateScreen<UnitHistoryView, UnitHistoryPresenter, UnitHistoryViewState>,
        ViewLifecycle,
        ViewTreeObserver.OnGlobalLayoutListener,
        UnitHistoryView
        where T : BaseController,
              T : UnitHistoryController.TrackDrawer {

    companion object {
        val TAG = "UnitHistoryController"
    }

    // Adapter position to center after the next global layout; it is used only while pendingScroll
    // is true.
    private var pendingScrollPosition: Int? = null

    // Row index inside a speeding item; when it is non-null, onGlobalLayout scrolls with the row
    // offset instead of centering the whole item.
    private var pendingOffset: Int? = null

    // Runs on the main dispatcher, so the delayed block in updateEvents can touch views and the
    // adapter directly.
    private val scope = CoroutineScope(Dispatchers.Main)

    // Assigned in onCreateView; any access before the view is created throws.
    private lateinit var binding: UnitHistoryBinding

    private lateinit var eventsAdapter: EventsAdapter

    // Nullable because they exist only after onCreateView; calls through ?. do nothing before
    // then.
    private var calendarAdapter: CalendarAdapter? = null
    private var calendarRecyclerView: RecyclerView? = null

    private var dates = emptyList<CalendarDate>()
    // The same list instance is handed to eventsAdapter.setItems, and the listeners index into it
    // by adapter position, so it must always mirror what the adapter shows.
    private var events = ArrayList<UnitEvent>()

    // Day offsets: onDateSelected sets all three to the chosen day, top-edge loads decrement
    // topOffset, and analytics report the negated value, so earlier days have lower offsets.
    // dateOffset is the day selected in the calendar, topOffset the earliest loaded day, and
    // bottomOffset the latest.
    private var unitId = 0L
    private var unitName: String? = ""
    private var dateOffset = 0
    private var bottomOffset = 0
    private var topOffset = 0

    private var pendingScroll = false

    // True while an edge load is in flight; addEvents reads these flags to choose where the
    // returned events are merged.
    private var isLoadingBottom = false
    private var isLoadingTop = false

    // Blocks taps, long taps and date picks while a request or a map draw is running; setLoading
    // mirrors it into the calendar adapter.
    private var loading = false

    // The last height sent to the activity, so the event is dispatched only when the height
    // changes.
    private var lastBottomInset: Int? = null

    // Writing the id and name into args lets the Bundle constructor rebuild the same screen when
    // the controller is recreated from its arguments.
    constructor(unitId: Long, unitName: String?, listener: T) : super() {
        this.unitId = unitId
        this.unitName = unitName
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        unitId = args.getLong("UnitId")
        unitName = args.getString("UnitName")
    }

    // Inserts a copy of the first event, retyped as EVENT_DIVIDER, at index 0, but only if that
    // event has a non-zero currentDay or from.timeMs. An empty list is left unchanged. Example:
    // [trip A, parking B] becomes [divider(A), A, B]; onScrolled later steps the calendar when
    // this divider reaches the top.
    private fun addDateDivider(events: MutableList<UnitEvent>) {
        if (events.isNotEmpty()) {
            // take first element from list and copy element as divider before all items
            events.first().let {
                val currentDay = it.currentDay
                val timeMs = it.from?.timeMs
                if ((currentDay != null && currentDay != 0L) || (timeMs != null && timeMs != 0L)) {
                    events.add(0, it.copy(type = EVENT_DIVIDER.type))
                }
            }
        }
    }

    private fun setupCalendar(recyclerView: RecyclerView) {
        recyclerView.also {
            val callback = object : CalendarDateListener {
                override fun onDateSelected(item: CalendarDate) {
                    // A new date is ignored until the previous request finishes.
                    if (loading) return
                    setLoading(true)
                    // load all events before selected date
                    presenter.loadEvents(unitId, item.offset)
                    // All three offsets restart at the picked day, so later edge loads continue
                    // from it.
                    dateOffset = item.offset
                    bottomOffset = item.offset
                    topOffset = item.offset
                    // Emptying the list makes addEvents take its isEmpty branch when this day's
                    // events arrive.
                    events.clear()
                    eventsAdapter.setItems(events)
                    setVisible(true, binding.progressbarTop)
                    val param = "date_offset"
                    // Example: offset -3 is reported as "3".
                    val value = (dateOffset * -1).toString()
                    presenter.trackEvent(AnalyticsEvent("history_select_date", param, value))
                }
            }
            calendarAdapter = CalendarAdapter(recyclerView, callback)
            it.layoutManager = ItemLayoutManager(it.context)
            it.adapter = calendarAdapter

            // The snap helper stops a fling with one date centered; it also serves as the fling
            // listener.
            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(it)

            it.onFlingListener = snapHelper
            // Pads the first and last dates so that they too can snap to the center. paddingSize =
            // width/2 - element/2 - margin/2; for example, width 1080, element 120 and margin 16
            // give 540 - 60 - 8 = 472. Position 0 is padded on its right side, and the last
            // position on its left.
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val itemPosition = parent.getChildAdapterPosition(view)
                    val itemCount = state.itemCount

                    if (itemPosition == 0 || itemPosition == itemCount - 1) {
                        val elemSize = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                        val elemMargin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                        val paddingSize = recyclerView.width / 2 - elemSize / 2 - elemMargin / 2

                        if (itemPosition == 0) {
                            outRect.right = paddingSize
                        } else {
                            outRect.left = paddingSize
                        }
                    }
                }
            })
        }
    }

    private fun setupEvents(recyclerView: PushToUpdateRecyclerView) {
        recyclerView.also {
            it.layoutManager = LinearLayoutManager(it.context)
            eventsAdapter = EventsAdapter(it)
            it.adapter = eventsAdapter

            // A pool size of 0 means views of these three types are never reused; each bind gets a
            // newly created holder.
            it.recycledViewPool.setMaxRecycledViews(PARKING.type, 0)
            it.recycledViewPool.setMaxRecycledViews(FUELING.type, 0)
            it.recycledViewPool.setMaxRecycledViews(THEFT.type, 0)

            // update dates that selected at calendar
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Day of the last divider acted on, so that repeated onScrolled calls while the
                // same divider is first visible move dateOffset only once.
                private var lastDay: Long? = null

                // When scrolling stops, the first visible event's offsetFromNow replaces the value
                // counted step by step in onScrolled, so any drift from the counting is corrected.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastElement = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        if (lastElement < 0 || lastElement >= events.size) return // no visible item
                        val lastEvent = events[lastElement]
                        lastEvent.offsetFromNow?.let { offset ->
                            val newOffset = offset.toInt()
                            if (dateOffset != newOffset) {
                                calendarAdapter?.setSelected(newOffset)
                                dateOffset = newOffset
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lastElement = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (lastElement < 0 || lastElement >= events.size) return // no visible item
                    val lastEvent = events[lastElement]
                    // ignore if last day was set
                    if (lastEvent.type == EVENT_DIVIDER.type && lastDay != lastEvent.currentDay) {
                        when {
                            dy < 0 -> dateOffset--
                            dy > 0 -> dateOffset++
                            else -> dateOffset++
                        }
                        calendarAdapter?.setSelected(dateOffset)
                        lastDay = lastEvent.currentDay
                    }
                }
            })

            it.setOnRvScrollListener(object : PushToUpdateRecyclerView.OnRvScrollListener {

                // Direction of the last scroll, set by onScrollToTop and onScrollToBottom; it
                // decides which edge may trigger a load.
                private var isScrollTop = false

                override fun onScrollEdge(recyclerView: PushToUpdateRecyclerView) {
                    // Only one edge load runs at a time.
                    if (!isLoadingTop && !isLoadingBottom) {
                        if (!recyclerView.canScrollVertically(-1) && isScrollTop) {
                            updateProgress(showOnTop = true, showOnBottom = false)
                            // The decrement happens before the request; stopLoading adds it back
                            // if it runs while isLoadingTop is still set, so an unfinished top
                            // load does not skip a day.
                            topOffset--
                            presenter.loadEvents(unitId, topOffset)
                            isLoadingTop = true
                        }

                        if (!recyclerView.canScrollVertically(1) && !isScrollTop) { // can not scroll down
                            updateProgress(showOnTop = false, showOnBottom = true)
                            // At offset 0 the same day is requested again (addEvents then replaces
                            // its tail); otherwise the next day is requested. Example:
                            // bottomOffset -2 requests -1, and addEvents then advances
                            // bottomOffset to -1.
                            if (bottomOffset == 0) {
                                presenter.loadEvents(unitId, bottomOffset)
                            } else {
                                presenter.loadEvents(unitId, bottomOffset + 1)
                            }
                            isLoadingBottom = true
                        }
                    }
                }

                override fun onScrollToBottom() {
                    isScrollTop = false
                }

                override fun onScrollToTop() {
                    isScrollTop = true
                }
            })
            // Removed again in onDestroyView.
            it.viewTreeObserver.addOnGlobalLayoutListener(this)

            eventsAdapter.setItemClickListener(object : ItemClickListener<UnitEvent> {

                override fun onItemClick(item: UnitEvent, itemView: View, position: Int) {
                    if (0 <= position && position < events.size) {
                        val event = events[position]
                        // Events without a latitude, or at exactly 0,0, have nothing to draw and
                        // are ignored.
                        if (event.from?.latitude == null || loading) return
                        if (event.from?.latitude == 0.0 && event.from?.longitude == 0.0) return

                        // The pending position with a null offset makes onGlobalLayout center this
                        // whole item again after the next layout.
                        setLoading(true)
                        setPendingPosition(position)
                        setPendingOffset(null)
                        setPendingScroll(true)

                        if (event.currentDay != null && event.distanceWithMetrics != null && event.from != null) {
                            event.from!!.timeMs
                            showEventOnMap(event)
                        } else {
                            showEventOnMap(events[position])
                        }
                        // The item is highlighted and centered at once; the pending scroll repeats
                        // the centering after layout changes.
                        eventsAdapter.selectItem(position)
                        scrollToPosition(position, it)
                    }
                }
            })

            // long click on item
            eventsAdapter.setOnItemLongClickListener(object : OnItemLongClickListener<UnitEvent> {
                // globalPosition is the adapter position of the trip; localPosition is the row of
                // the speeding entry inside it.
                override fun onItemLongClick(event: UnitEvent?, item: UnitEvent, itemView: View, globalPosition: Int, localPosition: Int) {
                    if (loading) return

                    setLoading(true)
                    setPendingOffset(localPosition)
                    setPendingPosition(globalPosition)
                    setPendingScroll(true)

                    //show speeding route
                    showSpeedingEvent(event, item)
                    eventsAdapter.selectSpeeding(globalPosition, localPosition)
                    scrollToPositionWithOffset(globalPosition, localPosition, it)
                }
            })
        }
    }

    // Centers one row inside a tall item, taking a leading row plus rows that are each 48f.px
    // high. With P = 48f.px, height 1200, P 144 and local 2: offset = 3*144 - (600 - 72) = -96, so
    // the item's top sits 96 below the list top, and row 2 spans 528 to 672, centered on 600.
    // localPosition must be non-null here.
    private fun scrollToPositionWithOffset(globalPosition: Int, localPosition: Int?, recyclerView: PushToUpdateRecyclerView) {
        // offset item from center
        val offset = (localPosition!! + 1) * 48f.px - (recyclerView.height / 2 - 48f.px / 2)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(globalPosition, -offset)
        // The one-shot layout listener syncs the calendar to the first visible event once this
        // scroll has been laid out.
        recyclerView.addOnLayoutChangeListener(centerOnLayoutListener)
    }

    private fun scrollToPosition(position: Int, recyclerView: PushToUpdateRecyclerView) {
        // center item
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // Places the item's top at half the height minus half of 48f.px, which centers a
        // 48f.px-tall item; for example, height 1200 and P 144 give 528.
        val offset = recyclerView.height / 2 - 48f.px / 2
        layoutManager.scrollToPositionWithOffset(position, offset)
        recyclerView.addOnLayoutChangeListener(centerOnLayoutListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = UnitHistoryBinding.inflate(inflater, container, false)

        calendarRecyclerView = binding.recyclerView
        setupCalendar(binding.recyclerView)
        setupEvents(binding.eventsRecyclerView)

        // Called after setupCalendar so the calendar adapter exists and receives the cleared flag.
        setLoading(false)
        return binding.root
    }

    override fun onDestroyView(view: View) {
        // Detach the global layout listener added in setupEvents
        binding.eventsRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView(view)
    }

    override fun createViewState(): UnitHistoryViewState {
        return UnitHistoryViewState()
    }

    override fun createPresenter(): UnitHistoryPresenter = component.unitHistoryPresenter()

    // A new screen (no view state yet) loads this unit's events.
    override fun onNewViewStateInstance() = reloadEvents()

    // The event list is not restored from the Bundle; it is requested again from the presenter.
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        updateProgress(showOnTop = true, showOnBottom = false)
        // load events for this unit
        presenter.loadEvents(unitId)
    }

    override fun refreshEvents() = eventsAdapter.refresh()

    // The loading flags and offsets are reset even without a view; the progress bar is touched
    // only while a view is attached.
    override fun stopLoading() {
        updateProgress(false, false)
        if (isLoadingTop) topOffset++
        isLoadingBottom = false
        isLoadingTop = false
        setLoading(false)
        if (view == null) return
        binding.progressBar.hide()
    }

    private fun setLoading(state: Boolean) {
        loading = state
        calendarAdapter?.setLoading(state)
    }

    /**
     * Updates progress bar visibility
     */
    private fun updateProgress(showOnTop: Boolean = false, showOnBottom: Boolean = false) {
        // Without an attached view, the visibility is left untouched.
        if (view == null) return
        setVisible(showOnBottom, binding.progressbarBottom)
        setVisible(showOnTop, binding.progressbarTop)
        // Scrolling to the last position brings the bottom spinner into sight.
        if (showOnBottom) binding.eventsRecyclerView.scrollToPosition(eventsAdapter.itemCount - 1)
    }

    // Fires once: it syncs the calendar to the first visible event's offsetFromNow and then
    // removes itself. Position 0 is not considered.
    private val centerOnLayoutListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val index = (binding.eventsRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (index > 0 && index < events.size) {
                val event = events[index]
                val offset = event.offsetFromNow?.toInt()
                if (offset != null && dateOffset != offset) {
                    calendarAdapter?.setSelected(offset)
                    dateOffset = offset
                }
            }
            binding.eventsRecyclerView.removeOnLayoutChangeListener(this)
        }
    }

    override fun invalidateEvents() {
        eventsAdapter.invalidate()
    }

    // After new dates arrive, the selection returns to offset 0.
    override fun onDatesLoaded(dates: List<CalendarDate>) {
        this.dates = dates
        calendarAdapter?.setDates(this.dates)
        calendarAdapter?.setSelected(0)
    }

    // Replaces the whole list. An empty result becomes one placeholder of type -1, so events[0]
    // below always exists and the list shows a row.
    override fun updateEvents(events: List<UnitEvent>) {
        // reset offset when new list displayed
        calendarAdapter?.setSelected(0)
        presenter.setPendingOffset(0)
        this.events.clear()
        if (events.isEmpty()) {
            val emptyEvent = UnitEvent(type = -1)
            this.events.add(emptyEvent)
        } else {
            this.events.addAll(events)
        }

        // When the first event carries a distance, its from and to become the first trip's from
        // and the last trip's to across the list. Example: trips A(a1→a2) and B(b1→b2) give a1→b2.
        // With no trips, both become null.
        if (this.events[0].from != null) {
            this.events[0].from!!.timeMs
            if (this.events[0].distanceWithMetrics != null) {
                // update "from" and "to" points
                var firstPoint: Point? = null
                var lastPoint: Point? = null
                this.events.forEach {
                    // search first and last point only for trip
                    if (EventType.fromType(it.type) == TRIP) {
                        if (firstPoint == null) firstPoint = it.from
                        lastPoint = it.to
                    }
                }
                this.events[0].from = firstPoint
                this.events[0].to = lastPoint
            }
        }

        // short delay before the list is shown
        scope.launch {
            delay(200)
            updateProgress(false, false)
            isLoadingBottom = false
            dateOffset = 0
            topOffset = 0
            bottomOffset = 0
            binding.topDivider.show()
            calendarRecyclerView?.show()
            eventsAdapter.setItems(this@UnitHistoryController.events)

            setLoading(false)
        }
    }

    // Merges a page of events in one of four ways: into an empty list (a picked date), replacing
    // today's tail (a bottom load at offset 0), prepended (a top load) or appended (a later day).
    override fun addEvents(events: List<UnitEvent>) {
        // if selected date is empty
        val isEmpty = this.events.isEmpty()
        // The list is empty only after onDateSelected cleared it.
        if (isEmpty) {
            // A day without events shows the same one-row placeholder as updateEvents.
            this.events.addAll(0, events.ifEmpty { listOf(UnitEvent(type = -1)) })
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 30)
        } else if (isLoadingBottom && bottomOffset == 0) {
            // Scans backwards for the last TOTAL, TOTAL_IGNITION or TOTAL_REGISTERED_EVENT row and
            // removes everything from it to the end before appending the fresh events. Example:
            // with size 10 and a total at index 6, the last 4 items are dropped. If no such row
            // exists, totalIndex stays 0 and the whole list is taken.
            var totalIndex = 0
            for (i in this.events.size - 1 downTo 0) {
                val type = this.events[i].type
                if (EventType.fromType(type) == TOTAL || EventType.fromType(type) == TOTAL_IGNITION || EventType.fromType(type) == TOTAL_REGISTERED_EVENT) {
                    totalIndex = i
                    break
                }
            }
            this.events.removeAll(this.events.takeLast(this.events.size - totalIndex))
            this.events.addAll(events)
            if (this.events.isEmpty()) this.events.add(UnitEvent(type = -1))
        } else if (isLoadingTop) {
            // The top load returns the previous day, so the calendar moves back one. The divider
            // is put on the old first event before prepending, so it separates the two days.
            calendarAdapter?.setSelected(--dateOffset)
            addDateDivider(this.events)
            // Scrolling to the last prepended item at 70f.px keeps the view near where the user
            // was.
            this.events.addAll(0, events)
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(events.size - 1, 70f.px)
        } else {
            // For a later day, the divider goes on the new batch and the list scrolls to the
            // previous last item.
            val lastSize = this.events.size
            val eventsToShow = events.toMutableList()
            addDateDivider(eventsToShow)
            this.events.addAll(eventsToShow)
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(lastSize - 1, 70f.px)
        }

        // Moves bottomOffset onto the day just appended. Example: -2 becomes -1. At 0 it stays 0.
        if (isLoadingBottom && bottomOffset < 0) bottomOffset++

        if (this.events[0].from != null) {
            this.events[0].from!!.timeMs
            if (this.events[0].distanceWithMetrics != null) {
                // update "from" and "to" points
                var firstPoint: Point? = null
                var lastPoint: Point? = null
                // Unlike updateEvents, only the new batch is scanned, and from or to is
                // overwritten only when a trip supplies it.
                events.forEach {
                    // search first and last point only for trip
                    if (EventType.fromType(it.type) == TRIP) {
                        if (firstPoint == null) firstPoint = it.from
                        lastPoint = it.to
                    }
                }
                if (firstPoint != null) {
                    this.events[0].from = firstPoint
                }
                if (lastPoint != null) {
                    this.events[0].to = lastPoint
                }
            }
        }

        eventsAdapter.setItems(this.events)

        // Flags are cleared here, so a later stopLoading sees isLoadingTop as false and does not
        // roll back topOffset.
        isLoadingTop = false
        isLoadingBottom = false
        updateProgress(false, false)
        setLoading(false)
    }

    // Trip and total events are drawn only when they carry a track; other types are always passed
    // to the drawer. Otherwise an error message is shown.
    fun showEventOnMap(event: UnitEvent) {
        if ((event.type != TRIP.type && event.type != TOTAL.type) || event.track.isNotEmpty()) {
            (targetController as? TrackDrawer)?.showEventTrack(event)
        } else {
            showErrorMessage(resources!!.getString(R.string.error_drawing_event))
        }

        // Trips and other non-total events send different analytics names with the negated
        // dateOffset; totals only log the summary event.
        if (event.type == TRIP.type) {
            val param = "trip_date_offset"
            val value = (dateOffset * -1).toString()
            presenter?.trackEvent(AnalyticsEvent("history_tracks_trip", param, value))
        } else if (event.type != TOTAL.type) {
            val param = "event_date_offset"
            val value = (dateOffset * -1).toString()
            presenter?.trackEvent(AnalyticsEvent("unit_event_select", param, value))
        }

        if (event.type == TOTAL.type) {
            presenter?.logEvent("history_date_summary")
        }
        setLoading(false)
        if (view == null) return
        binding.progressBar.hide()
    }

    // Only SPEEDING events reach the drawer. An empty track shows an error, yet the event is still
    // passed to the drawer.
    fun showSpeedingEvent(tripEvent: UnitEvent?, speedingEvent: UnitEvent) {
        if (speedingEvent.type == SPEEDING.type && speedingEvent.track.isEmpty()) {
            showErrorMessage(resources!!.getString(R.string.error_drawing_event))
        }
        if (speedingEvent.type == SPEEDING.type) {
            (targetController as? TrackDrawer)?.showSpeedingTrack(speedingEvent, tripEvent)
        }
        setLoading(false)
    }

    override fun reloadEvents() {
        // The top spinner stays visible until updateEvents or stopLoading hides it.
        updateProgress(showOnTop = true, showOnBottom = false)
        presenter.loadEvents(unitId)
    }

    /**
     * Scrolls to the pending position and reports the height of the first item
     */
    override fun onGlobalLayout() {
        if (view == null) return
        val recyclerView = binding.eventsRecyclerView
        var itemHeight: Int? = null

        // Consumes a scroll set by a tap or long tap once, then clears pendingScroll so later
        // layouts do not scroll again.
        if (pendingScrollPosition != null && pendingScroll) {
            if (pendingOffset != null) { // in case of speeding event with offset
                scrollToPositionWithOffset(pendingScrollPosition!!, pendingOffset, recyclerView)
            } else { // with simple event
                scrollToPosition(pendingScrollPosition!!, recyclerView)
            }
            pendingScroll = false
        }

        // get size for first element
        (recyclerView.findViewHolderForAdapterPosition(0))?.itemView?.let {
            itemHeight = it.height
        }

        // notify when the height has changed
        val newSize = if (itemHeight == null || itemHeight!! < 40f.px) 40f.px else itemHeight!!
        if (newSize != lastBottomInset) {
            activity?.dispatchEvent(app.unitdetails.UnitDetailsController.OnMinVisibleHistoryHeight(50f.px + newSize))
            lastBottomInset = newSize
        }
    }

    // Becoming active clears the loading flag; nothing happens while detached from an activity.
    override fun onActiveChanged(active: Boolean) {
        if (activity == null) return
        if (active) setLoading(false)
    }

    /**
     * Set source for drawing a route at map
     */
    interface TrackDrawer {
        /**
         * tripEvent may be null when the long-clicked row has no enclosing trip event.
         */
        fun showSpeedingTrack(speedingEvent: UnitEvent, tripEvent: UnitEvent?)

        fun showEventTrack(event: UnitEvent)
    }

    // These three setters prime the scroll that onGlobalLayout performs after the next layout.
    fun setPendingPosition(position: Int?) {
        pendingScrollPosition = position
    }

    fun setPendingOffset(offset: Int?) {
        pendingOffset = offset
    }

    fun setPendingScroll(scroll: Boolean) {
        pendingScroll = scroll
    }
}
