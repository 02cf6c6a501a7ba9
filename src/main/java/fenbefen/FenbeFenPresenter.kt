/*
 * Handles the video playback screen: most requests are passed straight to the navigator, and
 * openVideoPlayer resolves a playback request. It asks the load use case for the unit's range,
 * then waits up to one minute for a VIDEO_TIMELINE_UPDATED event. When the event arrives, it clips
 * the unit's timeline to the requested range and either shows it or hides loading. The shared
 * timer and event subscription are both torn down by finishScreen, by the event handler itself, or
 * when the timer runs out.
 */
package fenbefen

import app.events.EventSubscriber
import app.events.EventType
import app.background.AnalyticsPostEventUseCase
import app.background.ServerTimeUseCase
import app.background.UnitProvider
import android.os.CountDownTimer
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import model.Unit
import app.videosettings.VideoSettingsPresentation
import yg.LoadPlaybackUseCase
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.ui.contracts.UnitCardView
import java.util.Calendar
import fenbefen.PlaybackTimelineFragment as PlaybackController

class FenbeFenPresenter(
    subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val serverTime: ServerTimeUseCase,
    private val loadPlayback: LoadPlaybackUseCase,
    private val getUnitWithState: UnitProvider,
    private val sessionRepository: UnitCardView,
    private val analyticsPostEvent: AnalyticsPostEventUseCase
) : SubscribingPresenter<FenbeFenView>(subscriber), VideoPlaybackRouter {

    /**
     * One countdown shared by all playback requests. It is started when a load succeeds and
     * cancelled when the event arrives or the screen finishes.
     */
    private val timer: Timer = Timer()

    /**
     * Cancels any pending wait and drops the subscription before re-enabling the controls, so a
     * late event cannot update a screen that was left.
     */
    override fun finishScreen() {
        timer.cancel()
        unsubscribeEvent(EventType.VIDEO_TIMELINE_UPDATED)
        runOnView {
            it.setLoading(false)
            it.setControlsEnabled(true)
        }
    }

    override fun openDateTimePicker(
        dateAndTime: Calendar, showTime: Boolean, restore: Long?, maxTime: Long?, playbackController: PlaybackController
    ) {
        navigator.openVideoTimeRange(dateAndTime, showTime, restore, maxTime, playbackController)
    }

    override fun goBack() {
        // Despite its name, this fetches the server time and shows it; the error branch does
        // nothing.
        serverTime.observe {
            it.fold({}) { time ->
                runOnView { view ->
                    view.showServerTime(time)
                }
            }
        }
    }

    override fun openDatePicker(dateAndTime: Calendar, restore: Long?, playbackController: PlaybackController) {
        navigator.openTimeline(dateAndTime, restore, playbackController)
    }

    override fun openVideoPlayer(unit: Unit, from: Long, to: Long, index: Int) {
        // Integer division truncates to whole seconds, the unit the timeline bounds are compared
        // in, e.g. 90,500 ms becomes 90 s.
        val fromSeconds = from / 1000
        val toSeconds = to / 1000
        loadPlayback.load(unit.id, fromSeconds, toSeconds, index).observe { result ->
            result.fold({
                runOnView { view -> view.hideLoading() }
                logPlaybackResolved(false)
            }, {
                runOnView { view ->
                    timer.start()
                    subscribeEvent(EventType.VIDEO_TIMELINE_UPDATED) {
                        timer.cancel()
                        val currentUnit = getUnitWithState.getCurrentUnit()
                        val timeline = currentUnit?.fenbeFen
                        // Playback is unresolved if there is no timeline or no segments, if the
                        // requested range lies outside the timeline's bounds, or if no segment
                        // overlaps the range after trimming.
                        if (timeline == null || timeline.timelineSegments.isEmpty()) {
                            view.hideLoading()
                            logPlaybackResolved(false)
                        } else if (fromSeconds < timeline.startTime || toSeconds > timeline.endTime) {
                            view.hideLoading()
                            logPlaybackResolved(false)
                        } else {
                            val trimmedTimeline = trimSegments(timeline, fromSeconds, toSeconds)
                            if (trimmedTimeline.timelineSegments.isEmpty()) {
                                view.hideLoading()
                                logPlaybackResolved(false)
                            } else {
                                // The trimmed copy has no time zone of its own, so it takes the
                                // one from the server time.
                                trimmedTimeline.timeZone = sessionRepository.getServerTime().timeZone
                                view.showTimeline(trimmedTimeline)
                                logPlaybackResolved(true)
                            }
                        }
                        // Unsubscribing after the first event makes this handler run only once per
                        // request.
                        unsubscribeEvent(EventType.VIDEO_TIMELINE_UPDATED)
                    }
                }
            })
        }
    }

    override fun openVideoFile(
        fenbeFenDomain: FenbeFenDomain, playbackOffset: Long, cameraIndex: Int, cameraName: String
    ) {
        navigator.openFenbeFen(fenbeFenDomain, playbackOffset, cameraIndex, cameraName)
    }

    override fun openCamera(videoSettings: VideoSettingsPresentation, index: Int, playbackController: PlaybackController) {
        navigator.openVideoPlayer(videoSettings, index, playbackController)
    }

    // Clips the timeline's segments to the [from, to] range.
    private fun trimSegments(
        timeline: FenbeFenDomain, from: Long, to: Long
    ): FenbeFenDomain {
        val trimmedSegments = mutableListOf<TimelineSegmentDomain>()
        // The overlap test is strict, so a segment that only touches a boundary is dropped. With
        // from=100 and to=200, 50–150 becomes 100–150, 180–250 becomes 180–200, and 200–300 is
        // excluded.
        for (segment in timeline.timelineSegments) {
            val segmentEnd = segment.endTime
            if (segmentEnd > from && segment.startTime < to) {
                val segmentStart = segment.startTime
                val start = if (segmentStart <= from) from else segmentStart
                val end = if (segmentEnd >= to) to else segmentEnd
                trimmedSegments.add(
                    TimelineSegmentDomain(
                        startTime = start, endTime = end
                    )
                )
            }
        }
        // The result keeps updateTime but takes its bounds from the requested range rather than
        // from the original timeline.
        return FenbeFenDomain(
            updateTime = timeline.updateTime,
            startTime = from,
            endTime = to,
            timelineSegments = trimmedSegments
        )
    }

    private fun logPlaybackResolved(success: Boolean) {
        // The post is observed with an empty handler, so its result is ignored.
        analyticsPostEvent.post(
            AnalyticsEvent("video_playback", "is_video_playback_resolved", success.toString())
        ).observe {}
    }

    // Stops waiting for the timeline update after one minute.
    inner class Timer : CountDownTimer(60000, 1000) {
        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        override fun onTick(millisUntilFinished: Long) {}

        /**
         * On timeout, loading is hidden and the subscription dropped, but no analytics event is
         * posted.
         */
        override fun onFinish() {
            runOnView { v ->
                v.hideLoading()
                unsubscribeEvent(EventType.VIDEO_TIMELINE_UPDATED)
            }
        }

    }
}
