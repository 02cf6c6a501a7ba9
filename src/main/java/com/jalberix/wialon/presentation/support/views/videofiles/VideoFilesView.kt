package com.jalberix.wialon.presentation.support.views.videofiles

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

/**
 * One camera's video: a recorded file (load, seekTo) or a live stream (startStream) played in a
 * VideoView, with the camera's name over it and a progress wheel while it loads.
 */
class VideoFilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { IDLE, LOADING, PLAYING, ERROR }

    private val videoView = VideoView(context)
    private val nameView = TextView(context)
    private val progress = ProgressBar(context)
    private var chId = 0
    private var state = State.IDLE

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setState(State.IDLE)
    }

    fun setState(state: State) {
        this.state = state
        progress.visibility = if (state == State.LOADING) VISIBLE else GONE
    }

    fun setChId(chId: Int) {
        this.chId = chId
    }

    fun getChId(): Int = chId

    fun setStreamName(name: String) {
        nameView.text = name
    }

    fun isPlaying(): Boolean = videoView.isPlaying

    /**
     * Prepares the recorded file at source without playing it. onLoaded gets the video's duration
     * in milliseconds, onFailed is called when the file cannot be played.
     */
    fun load(source: String, onLoaded: (Int) -> Unit, onFailed: () -> Unit) {
        setState(State.LOADING)
        videoView.setOnPreparedListener { player ->
            setState(State.IDLE)
            onLoaded(player.duration)
        }
        videoView.setOnErrorListener { _, _, _ ->
            setState(State.ERROR)
            onFailed()
            true
        }
        videoView.setVideoURI(Uri.parse(source))
    }

    /** Plays from position (seconds into the file, as the shared timeline counts); onStarted is called once playback runs. */
    fun seekTo(position: Int, onStarted: () -> Unit) {
        videoView.seekTo(position * 1000)
        videoView.start()
        setState(State.PLAYING)
        onStarted()
    }

    /** Plays the live stream of channel chId; onError gets the reason when it fails. */
    fun startStream(chId: Int, source: String, onError: (String) -> Unit) {
        this.chId = chId
        setState(State.LOADING)
        videoView.setOnPreparedListener {
            setState(State.PLAYING)
            videoView.start()
        }
        videoView.setOnErrorListener { _, what, extra ->
            setState(State.ERROR)
            onError("$what:$extra")
            true
        }
        videoView.setVideoURI(Uri.parse(source))
    }

    fun stopPlayback() {
        if (videoView.isPlaying) {
            videoView.pause()
        }
        setState(State.IDLE)
    }

    fun release() {
        videoView.stopPlayback()
        setState(State.IDLE)
    }
}
