/*
 * Binds controller_video_playback, a FrameLayout root. It holds an app bar with toolbar, a
 * VideoView with a TimelineView and progress bar, and a footer. It also holds a map area of
 * border, container and a plain View, plus image controls for close, cut, save, play, pause, map
 * and map toggle. inflate creates the tree and calls bind, which resolves the sixteen children
 * alphabetically by field name; the constructor takes them in that order too. A missing view stops
 * bind there with a NullPointerException naming its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import fenbefen.TimelineView;

import ch.twotrack.twotrackgpstracking.R;

public final class VideoPlaybackBinding {
  private final FrameLayout rootView;

  public final AppBarLayout appBar;

  public final ImageView closeIcon;

  public final ImageView cutIcon;

  public final LinearLayout footer;

  public final FrameLayout mapBorder;

  public final FrameLayout mapContainer;

  /**
   * Typed only as View, so callers get no widget-specific API from it, and any view type in the
   * layout satisfies the lookup.
   */
  public final View mapContainerClicker;

  public final ImageView mapIcon;

  public final ImageView mapToggle;

  public final ImageView pauseIcon;

  public final ImageView playIcon;

  public final ProgressBar progress;

  public final ImageView saveIcon;

  /**
   * The timeline and the VideoView are separate views; this binding only hands them out and links
   * nothing between them.
   */
  public final TimelineView timelineView;

  public final Toolbar toolbar;

  public final VideoView videoView;

  private VideoPlaybackBinding(FrameLayout rootView, AppBarLayout appBar, ImageView closeIcon, ImageView cutIcon, LinearLayout footer, FrameLayout mapBorder, FrameLayout mapContainer, View mapContainerClicker, ImageView mapIcon, ImageView mapToggle, ImageView pauseIcon, ImageView playIcon, ProgressBar progress, ImageView saveIcon, TimelineView timelineView, Toolbar toolbar, VideoView videoView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.closeIcon = closeIcon;
    this.cutIcon = cutIcon;
    this.footer = footer;
    this.mapBorder = mapBorder;
    this.mapContainer = mapContainer;
    this.mapContainerClicker = mapContainerClicker;
    this.mapIcon = mapIcon;
    this.mapToggle = mapToggle;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.progress = progress;
    this.saveIcon = saveIcon;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.videoView = videoView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static VideoPlaybackBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation is detached; attaching happens by hand only on request, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.controller_video_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoPlaybackBinding bind(View rootView) {
    int id;
    // Order matters only for which missing id is reported. With both mapIcon and videoView absent,
    // the block stops at mapIcon and the message names it.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.cutIcon;
      ImageView cutIcon = ViewBindings.findChildViewById(rootView, id);
      if (cutIcon == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.mapBorder;
      FrameLayout mapBorder = ViewBindings.findChildViewById(rootView, id);
      if (mapBorder == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.mapContainerClicker;
      View mapContainerClicker = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerClicker == null) {
        break missingId;
      }

      id = R.id.mapIcon;
      ImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      id = R.id.mapToggle;
      ImageView mapToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapToggle == null) {
        break missingId;
      }

      id = R.id.pauseIcon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // PlaybackTimelineBinding uses the same progress id. Each binding searches only under its
      // own root, so the two layouts do not collide.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saveIcon;
      ImageView saveIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = R.id.timelineView;
      TimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // All children are non-null here; the root must be a FrameLayout or the cast fails.
      return new VideoPlaybackBinding((FrameLayout) rootView, appBar, closeIcon, cutIcon, footer, mapBorder, mapContainer, mapContainerClicker, mapIcon, mapToggle, pauseIcon, playIcon, progress, saveIcon, timelineView, toolbar, videoView);
    }
    // Only the id that stopped the block is named, so after restoring it a second missing view can
    // still fail the next bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
