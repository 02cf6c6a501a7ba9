/*
 * Binds controller_video_files_full_screen, all under a FrameLayout root. The layout holds an app
 * bar with a toolbar, a VideoView with play and pause icons and a progress bar, a TimelineView, a
 * footer, and a map area made of a border, a container, a click overlay, and close and toggle
 * icons. inflate creates the tree and bind resolves all thirteen children in declaration order.
 * bind returns only when every lookup succeeds; otherwise the first missing id in that order is
 * named in the thrown exception, and later ids are not checked.
 */
package app.ui.binding;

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

public final class VideoFilesFullScreenBinding {
  private final FrameLayout rootView;

  public final AppBarLayout appBar;

  public final LinearLayout footer;

  /**
   * The map area is split across mapBorder, mapContainer and mapContainerClicker. bind requires
   * all three, so removing any of them from the layout breaks binding.
   */
  public final FrameLayout mapBorder;

  public final ImageView mapClose;

  public final FrameLayout mapContainer;

  /**
   * Kept as a plain View, so only View-level calls such as click listeners or visibility are
   * available on it without a cast.
   */
  public final View mapContainerClicker;

  public final ImageView mapToggle;

  /**
   * Play and pause are two separate ImageViews. This class only holds references to them and does
   * not switch their visibility.
   */
  public final ImageView pauseIcon;

  public final ImageView playIcon;

  public final ProgressBar progress;

  public final TimelineView timelineView;

  public final Toolbar toolbar;

  public final VideoView videoView;

  private VideoFilesFullScreenBinding(FrameLayout rootView, AppBarLayout appBar, LinearLayout footer, FrameLayout mapBorder, ImageView mapClose, FrameLayout mapContainer, View mapContainerClicker, ImageView mapToggle, ImageView pauseIcon, ImageView playIcon, ProgressBar progress, TimelineView timelineView, Toolbar toolbar, VideoView videoView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.footer = footer;
    this.mapBorder = mapBorder;
    this.mapClose = mapClose;
    this.mapContainer = mapContainer;
    this.mapContainerClicker = mapContainerClicker;
    this.mapToggle = mapToggle;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.progress = progress;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.videoView = videoView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static VideoFilesFullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach; addView attaches the root only when asked, and then parent
    // must be non-null.
    View root = inflater.inflate(R.layout.controller_video_files_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoFilesFullScreenBinding bind(View rootView) {
    int id;
    // Thirteen lookups run in order. If only mapToggle, the seventh, is missing, the first six
    // succeed, the exception names mapToggle, and the remaining six are skipped.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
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

      id = R.id.mapClose;
      ImageView mapClose = ViewBindings.findChildViewById(rootView, id);
      if (mapClose == null) {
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

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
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

      // Reached only when every lookup returned a view. The root must be a FrameLayout, or the
      // cast throws a ClassCastException.
      return new VideoFilesFullScreenBinding((FrameLayout) rootView, appBar, footer, mapBorder, mapClose, mapContainer, mapContainerClicker, mapToggle, pauseIcon, playIcon, progress, timelineView, toolbar, videoView);
    }
    // Names the id recorded just before the failed lookup, so the message always matches the view
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
