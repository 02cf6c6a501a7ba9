package app.unit.history

import app.background.AnalyticsPostEventUseCase
import app.background.ServerTimeUseCase
import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import history.HistoryRepository
import timezone.ZoneTime
import java.util.Calendar
import javax.inject.Inject

/**
 * Loads a unit's history one server day at a time. The first load of a unit fills the date strip
 * and replaces the list; later loads (other days, paging up and down) add to it.
 */
class UnitHistoryPresenter @Inject constructor(
    private val serverTime: ServerTimeUseCase,
    private val historyRepository: HistoryRepository,
    private val postAnalytics: AnalyticsPostEventUseCase
) : MvpBasePresenter<UnitHistoryView>() {

    private var unitId: Long? = null
    private var pendingOffset: Int? = null

    /**
     * offset is the day relative to the server's today (0 today, -1 yesterday, ...).
     */
    fun loadEvents(unitId: Long, offset: Int = 0) {
        val firstLoad = this.unitId != unitId || pendingOffset == null
        this.unitId = unitId
        serverTime.execute { timeResult ->
            timeResult.fold(
                { ifViewAttached { view -> view.stopLoading() } },
                { time ->
                    if (firstLoad) {
                        val dates = calendarDates(time)
                        ifViewAttached { view -> view.onDatesLoaded(dates) }
                    }
                    LoadDay(historyRepository, unitId, time, offset).execute { result ->
                        result.fold(
                            { ifViewAttached { view -> view.stopLoading() } },
                            { events ->
                                ifViewAttached { view ->
                                    if (firstLoad) view.updateEvents(events) else view.addEvents(events)
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * A new view has an empty date strip and list, so its first load starts over.
     */
    override fun attachView(view: UnitHistoryView) {
        super.attachView(view)
        pendingOffset = null
    }

    fun setPendingOffset(offset: Int) {
        pendingOffset = offset
    }

    fun trackEvent(event: AnalyticsEvent) {
        postAnalytics(event)
    }

    fun logEvent(name: String) {
        postAnalytics(AnalyticsEvent(name))
    }

    /**
     * The last [DAYS] server days, oldest first, today last.
     */
    private fun calendarDates(time: ServerTime): List<CalendarDate> =
        (-(DAYS - 1)..0).map { offset ->
            CalendarDate(offset, ZoneTime(dayStart(time, offset) / 1000, time.timeZone))
        }

    private class LoadDay(
        private val repository: HistoryRepository,
        private val unitId: Long,
        private val time: ServerTime,
        private val offset: Int
    ) : UseCase<List<UnitEvent>>() {
        override suspend fun execute(): Either<Failure, List<UnitEvent>> {
            val from = dayStart(time, offset)
            // Today ends now; earlier days end at their last millisecond.
            val to = if (offset == 0) time.timeInMs else dayStart(time, offset + 1) - 1
            val events = repository.getEvents(unitId, from, to).map {
                it.copy(currentDay = from, offsetFromNow = offset.toLong())
            }
            return right(events)
        }
    }

    companion object {
        private const val DAYS = 30

        private fun dayStart(time: ServerTime, offset: Int): Long =
            Calendar.getInstance(time.timeZone).apply {
                timeInMillis = time.timeInMs
                add(Calendar.DAY_OF_YEAR, offset)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
    }
}
