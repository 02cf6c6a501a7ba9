package app.unit.history

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * The unit history tab: the date strip and the day-by-day event list.
 */
interface UnitHistoryView : MvpView {
    fun onDatesLoaded(dates: List<CalendarDate>)
    /** Replaces the list with the events of the selected day. */
    fun updateEvents(events: List<UnitEvent>)
    /** Adds a page of events above or below the list (the view knows which end it asked for). */
    fun addEvents(events: List<UnitEvent>)
    fun refreshEvents()
    fun invalidateEvents()
    fun reloadEvents()
    fun stopLoading()
    fun onActiveChanged(active: Boolean)
}
