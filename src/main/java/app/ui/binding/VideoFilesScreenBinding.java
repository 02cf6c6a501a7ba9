/*
 * Binds controller_video_files_screen under a LinearLayout root. The layout holds a toolbar, a
 * RecyclerView of video files, a preview progress bar, a map container, play and pause icons, a
 * stream settings button, a TimelineView and a plain footerDisabler view. inflate builds the tree
 * and passes it to bind. bind looks up the nine views in field order and builds the binding only
 * when every one is found. The first missing id stops the search and is reported by resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import fenbefen.TimelineView;

import ch.twotrack.twotrackgpstracking.R;

public final class VideoFilesScreenBinding {
  private final LinearLayout rootView;

  public final ProgressBar filePreviewProgressBar;

  /**
   * Held as a plain View, so only generic View calls such as visibility or click handling apply
   * without a cast.
   */
  public final View footerDisabler;

  public final FrameLayout mapContainer;

  public final ImageView pauseIcon;

  public final ImageView playIcon;

  /**
   * An ImageView rather than a Button, so any click handling is attached to it as a plain view.
   */
  public final ImageView streamSettingsButton;

  public final TimelineView timelineView;

  public final Toolbar toolbar;

  public final RecyclerView videoFilesRecycler;

  private VideoFilesScreenBinding(LinearLayout rootView, ProgressBar filePreviewProgressBar, View footerDisabler, FrameLayout mapContainer, ImageView pauseIcon, ImageView playIcon, ImageView streamSettingsButton, TimelineView timelineView, Toolbar toolbar, RecyclerView videoFilesRecycler) {
    this.rootView = rootView;
    this.filePreviewProgressBar = filePreviewProgressBar;
    this.footerDisabler = footerDisabler;
    this.mapContainer = mapContainer;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.streamSettingsButton = streamSettingsButton;
    this.timelineView = timelineView;
    this.toolbar = toolbar;
    this.videoFilesRecycler = videoFilesRecycler;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static VideoFilesScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches by itself. The optional addView means parent can be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.controller_video_files_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoFilesScreenBinding bind(View rootView) {
    int id;
    // The order is filePreviewProgressBar, footerDisabler, mapContainer, pauseIcon, playIcon,
    // streamSettingsButton, timelineView, toolbar, videoFilesRecycler. If both pauseIcon and
    // toolbar are missing, only pauseIcon is reported, because the block is left at the first
    // miss.
    missingId: {
      id = R.id.filePreviewProgressBar;
      ProgressBar filePreviewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewProgressBar == null) {
        break missingId;
      }

      id = R.id.footerDisabler;
      View footerDisabler = ViewBindings.findChildViewById(rootView, id);
      if (footerDisabler == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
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

      id = R.id.streamSettingsButton;
      ImageView streamSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (streamSettingsButton == null) {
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

      id = R.id.videoFilesRecycler;
      RecyclerView videoFilesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (videoFilesRecycler == null) {
        break missingId;
      }

      // All nine views were found. The cast requires the layout root to be a LinearLayout.
      return new VideoFilesScreenBinding((LinearLayout) rootView, filePreviewProgressBar, footerDisabler, mapContainer, pauseIcon, playIcon, streamSettingsButton, timelineView, toolbar, videoFilesRecycler);
    }
    // id holds whichever id was assigned last, which is the one whose lookup returned null. Its
    // resource name is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
